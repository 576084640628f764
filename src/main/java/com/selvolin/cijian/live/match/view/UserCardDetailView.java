/*
 * Builds a card showing one user's head image, name, gender-coloured age badge and a row of
 * labels, all read from the User_detailInfo passed to the constructor. The constructor stores the
 * request queue, screen width and user info, then inflates the layout and fills it, so initViews
 * must run before refreshData, which ends by calling refreshTags. Each refresh reads the same
 * stored user_detailInfo, and nothing here replaces it, so calling refreshData again redraws the
 * same data.
 */
package com.selvolin.cijian.live.match.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.entity.User_detailInfo;
import com.selvolin.cijian.live.login.utils.CalculateByDate;
import com.selvolin.cijian.live.login.view.VariableLayout;
import com.selvolin.cijian.live.me.utils.BitmapCache;
import com.selvolin.cijian.live.me.view.RoundedImageView;

public class UserCardDetailView extends RelativeLayout {
    private TextView genderAndAgeTextView;
    private TextView nameTextView;
    private RoundedImageView headerImageView;
    private RequestQueue mRequestQueue;
    private User_detailInfo user_detailInfo;
    private RelativeLayout main_relativeLayout;

    /**
     * The label layout currently attached to main_relativeLayout, or null before the first
     * refreshTags; it is kept so the next call can remove it before adding a new one.
     */
    private RelativeLayout lableLayout;

    /**
     * Screen width in pixels as given by the caller; refreshTags uses it to size the label area.
     */
    private int mScreenWidth;

    public UserCardDetailView(Context context, RequestQueue mRequestQueue, int screenwidth, User_detailInfo mUserDetailInfo) {
        super(context);
        this.mRequestQueue = mRequestQueue;
        this.mScreenWidth = screenwidth;
        this.user_detailInfo = mUserDetailInfo;
        initViews();
        refreshData();
    }

    public void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_usercarddetail, this);

        main_relativeLayout = (RelativeLayout) findViewById(R.id.myLogoDetail_relativeLayout);

        headerImageView = (RoundedImageView) findViewById(R.id.me_headImage_imageView);
        genderAndAgeTextView = (TextView) findViewById(R.id.me_genderAndAge_textView);
        nameTextView = (TextView) findViewById(R.id.me_name_textView);
    }

    public void refreshData() {
        // A new ImageLoader and BitmapCache are made on every refresh; all BitmapCaches share one
        // memory cache, so bitmaps cached by earlier refreshes are still found.
        headerImageView.setImageUrl(user_detailInfo.getHeadimage(),
                new ImageLoader(mRequestQueue, new BitmapCache()));
        nameTextView.setText(user_detailInfo.getName());
        // Only the exact string "男" selects the male drawables. Any other value, including an
        // empty string, takes the female branch, and a null gender throws here.
        if (user_detailInfo.getGender().equals("男")) {
            findViewById(R.id.me_genderAndAge_layout).setBackgroundDrawable(getResources().getDrawable(R.drawable.me_male_background));
            ((ImageView) findViewById(R.id.me_genderAndAge_imageView)).setImageResource(R.drawable.me_male_icon);
        } else {
            findViewById(R.id.me_genderAndAge_layout).setBackgroundDrawable(getResources().getDrawable(R.drawable.me_female_background));
            ((ImageView) findViewById(R.id.me_genderAndAge_imageView)).setImageResource(R.drawable.me_female_icon);
        }
        // The birthday value goes unchanged to CalculateByDate, whose result is the badge text.
        genderAndAgeTextView.setText(CalculateByDate.getAgeWithTimeStamp(user_detailInfo.getBirthday()));
        refreshTags();
    }

    public void refreshTags() {
        // Removing the previous label layout first keeps repeated calls from stacking several
        // label rows in the card.
        if (lableLayout != null) {
            main_relativeLayout.removeView(lableLayout);
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // BELOW places the label row under the head image inside main_relativeLayout.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.me_headImage_imageView);
        // Labels are laid out within the screen width less 26dp, converted by dip2px; on the first
        // call this runs after initViews has found main_relativeLayout.
        lableLayout = VariableLayout.createLayout(getContext(), user_detailInfo.getLabel(),
                mScreenWidth - VariableLayout.dip2px(getContext(), 26));
        lableLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        lableLayout.setPadding(VariableLayout.dip2px(getContext(), 13), VariableLayout.dip2px(getContext(), 10),
                VariableLayout.dip2px(getContext(), 20), VariableLayout.dip2px(getContext(), 19));

        main_relativeLayout.addView(lableLayout, layoutParams);
    }

}
