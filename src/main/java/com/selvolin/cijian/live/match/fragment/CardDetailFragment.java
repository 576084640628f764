/*
 * Shows one user's full profile above the card stack. newInstance puts the screen width and user
 * in the arguments, and onCreateView fills the views and tells the host activity whose id is
 * shown. It also tells the card swipe fragment the detail is open, then fades in after SHOW_DELAY.
 * Like and dislike notify the host and call finishSelf, which slides or fades the view out. When
 * that animation ends, the head image copy is removed, the host is asked to remove this fragment,
 * and the swipe fragment is told the detail has closed. isClosing makes each close run once.
 */
package com.selvolin.cijian.live.match.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.entity.User_detailInfo;
import com.selvolin.cijian.live.im.utils.VolleyUtils;
import com.selvolin.cijian.live.login.utils.CalculateByDate;
import com.selvolin.cijian.live.match.PhotoCardMatchActivity;
import com.selvolin.cijian.live.me.utils.ConvertUtil;
import com.selvolin.cijian.live.view.TagWrapView;

import java.util.List;

/**
 * 卡片详情：盖在卡片堆上，头像铺满屏宽，下面是名字、性别年龄、签名、标签和全部背景图；
 * 底部可以喜欢或不喜欢。CardSwipeFragment 放大的头像副本飞到位后，详情淡入并让它移除那个副本。
 */
public class CardDetailFragment extends Fragment implements View.OnClickListener {

    // 等卡片头像放大动画（300ms）结束再显示
    private static final int SHOW_DELAY = 300;
    /**
     * Used for both the fade-in and the closing animation.
     */
    private static final int ANIMATION_DURATION = 200;

    private int mScreenWidth;
    private User_detailInfo user_detailInfo;
    private View fragment_content;
    /**
     * Set once in finishSelf and never reset, so after the first close both clicks and further
     * closes are ignored.
     */
    private boolean isClosing = false;

    /**
     * Values go in the arguments bundle so they survive fragment recreation; the user object is
     * stored with putSerializable.
     */
    public static CardDetailFragment newInstance(int screenWidth, User_detailInfo user_detailInfo) {
        CardDetailFragment fragment = new CardDetailFragment();
        Bundle args = new Bundle();
        args.putInt("screenWidth", screenWidth);
        args.putSerializable("userInfo", user_detailInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mScreenWidth = getArguments().getInt("screenWidth");
            user_detailInfo = (User_detailInfo) getArguments().getSerializable("userInfo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Not attached to the container; the fragment manager adds the returned view.
        fragment_content = inflater.inflate(R.layout.fragment_carddetail, container, false);
        initView();
        initEvent();

        // 举报针对正在看的这个人
        if (getActivity() instanceof CardDetailListener) {
            ((CardDetailListener) getActivity()).returnUserId(user_detailInfo.getUser_id());
        }
        // 详情打开时，下面的卡片不能拖
        final HeadimageAnimationListener headimageAnimationListener = getHeadimageAnimationListener();
        if (headimageAnimationListener != null) {
            headimageAnimationListener.hasNotFinishCloseCardDetail();
        }

        // Starts fully transparent, waits 300 ms and reaches full opacity 200 ms later, so the
        // detail is fully visible 500 ms after creation.
        fragment_content.setAlpha(0);
        fragment_content.animate().alpha(1).setStartDelay(SHOW_DELAY).setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // ViewPropertyAnimator keeps a listener for later animations on the same
                        // view, so it is cleared once the fade-in has done its work.
                        fragment_content.animate().setListener(null);
                        if (headimageAnimationListener != null) {
                            headimageAnimationListener.removeAnimationHeadImage();
                        }
                    }
                });
        return fragment_content;
    }

    public void initView() {
        ImageLoader imageLoader = VolleyUtils.getLoader(getActivity().getApplicationContext());

        NetworkImageView headimage = (NetworkImageView) fragment_content.findViewById(R.id.carddetail_headimage);
        // The height is set to the screen width, e.g. a 1080 px wide screen gives a 1080 px tall
        // head image.
        headimage.getLayoutParams().height = mScreenWidth;
        headimage.setImageUrl(user_detailInfo.getHeadimage(), imageLoader);

        ((TextView) fragment_content.findViewById(R.id.carddetail_name)).setText(user_detailInfo.getName());
        // Only the exact value "男" gets the male style; any other value, including null, gets the
        // female style.
        if ("男".equals(user_detailInfo.getGender())) {
            fragment_content.findViewById(R.id.carddetail_genderAndAge_layout).setBackgroundResource(R.drawable.me_male_background);
            ((ImageView) fragment_content.findViewById(R.id.carddetail_genderAndAge_imageView)).setImageResource(R.drawable.me_male_icon);
        } else {
            fragment_content.findViewById(R.id.carddetail_genderAndAge_layout).setBackgroundResource(R.drawable.me_female_background);
            ((ImageView) fragment_content.findViewById(R.id.carddetail_genderAndAge_imageView)).setImageResource(R.drawable.me_female_icon);
        }
        ((TextView) fragment_content.findViewById(R.id.carddetail_genderAndAge_textView))
                .setText(CalculateByDate.getAgeWithTimeStamp(user_detailInfo.getBirthday()));

        TextView signature = (TextView) fragment_content.findViewById(R.id.carddetail_signature);
        String location = user_detailInfo.getLocation() == null ? "" : user_detailInfo.getLocation();
        String sign = user_detailInfo.getSignature() == null ? "" : user_detailInfo.getSignature();
        // Null parts become empty and trim removes the two-space separator when either is missing,
        // e.g. location "A" with no signature shows just "A".
        signature.setText((location + "  " + sign).trim());

        TagWrapView tagWrapView = (TagWrapView) fragment_content.findViewById(R.id.carddetail_tagswrap);
        if (user_detailInfo.getLabel() != null) {
            // Labels are split on "_" and empty pieces skipped, e.g. "_a__b" splits into "", "a",
            // "", "b" and adds two tags, a and b.
            for (String label : user_detailInfo.getLabel().split("_")) {
                if (label.length() == 0) {
                    continue;
                }
                TextView textview = new TextView(getActivity());
                textview.setTextColor(Color.WHITE);
                textview.setTextSize(14);
                textview.setText(label);
                tagWrapView.addView(textview);
            }
        }

        // 背景图一张一张往下排
        LinearLayout backimages = (LinearLayout) fragment_content.findViewById(R.id.carddetail_backimages);
        List<List<String>> backimageList = user_detailInfo.getBackimage();
        if (backimageList != null) {
            // One row per entry, using only the entry's first string as the URL; each row is full
            // width and as tall as the screen width, with a small top gap.
            for (List<String> backimage : backimageList) {
                NetworkImageView imageView = new NetworkImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mScreenWidth);
                params.setMargins(0, ConvertUtil.dip2px(2), 0, 0);
                backimages.addView(imageView, params);
                imageView.setImageUrl(backimage.get(0), imageLoader);
            }
        }
    }

    public void initEvent() {
        fragment_content.findViewById(R.id.carddetail_like).setOnClickListener(this);
        fragment_content.findViewById(R.id.carddetail_dislike).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (isClosing) {
            return;
        }
        // The host is told of the choice before the closing animation starts, so it can act on the
        // card while the detail slides out.
        switch (v.getId()) {
            case R.id.carddetail_like:
                if (getActivity() instanceof CardDetailListener) {
                    ((CardDetailListener) getActivity()).selectRightInCardDetail();
                }
                finishSelf(1);
                break;
            case R.id.carddetail_dislike:
                if (getActivity() instanceof CardDetailListener) {
                    ((CardDetailListener) getActivity()).selectLeftInCardDetail();
                }
                finishSelf(2);
                break;
        }
    }

    /**
     * 关闭详情：0 淡出，1 向右滑出（喜欢），2 向左滑出（不喜欢）。动画结束后宿主移除本页，卡片恢复可拖。
     */
    public void finishSelf(int direction) {
        // Also covers a call before onCreateView has built the view.
        if (isClosing || fragment_content == null) {
            return;
        }
        isClosing = true;
        // Stops a fade-in that may still be running before the closing animation is set up.
        fragment_content.animate().cancel();
        // The start delay is reset to 0 because ViewPropertyAnimator keeps the 300 ms delay from
        // the fade-in otherwise.
        fragment_content.animate().setStartDelay(0).setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fragment_content.animate().setListener(null);
                        HeadimageAnimationListener headimageAnimationListener = getHeadimageAnimationListener();
                        if (headimageAnimationListener != null) {
                            // 头像副本还没移除时（详情还没显示完就关了）一并移除
                            headimageAnimationListener.removeAnimationHeadImage();
                        }
                        // The fragment is removed only after the animation ends, and the swipe
                        // fragment is told the detail is closed only after that.
                        if (getActivity() instanceof CardDetailListener) {
                            ((CardDetailListener) getActivity()).closeCardDetialFragment();
                        }
                        if (headimageAnimationListener != null) {
                            headimageAnimationListener.hasFinishCloseCardDetail();
                        }
                    }
                });
        // 1 moves the view a full screen width right and 2 a full width left, both while fading;
        // any other value only fades. All of them take 200 ms.
        if (direction == 1) {
            fragment_content.animate().translationX(mScreenWidth).alpha(0);
        } else if (direction == 2) {
            fragment_content.animate().translationX(-mScreenWidth).alpha(0);
        } else {
            fragment_content.animate().alpha(0);
        }
    }

    /**
     * Only a PhotoCardMatchActivity host supplies the listener; with any other host this returns
     * null and the head image calls are skipped.
     */
    private HeadimageAnimationListener getHeadimageAnimationListener() {
        if (getActivity() instanceof PhotoCardMatchActivity) {
            return ((PhotoCardMatchActivity) getActivity()).getmCardSwipeFragment();
        }
        return null;
    }

    /**
     * Implemented by the host activity; every call site checks instanceof first, so a host without
     * it simply gets no callbacks.
     */
    public interface CardDetailListener {
        void selectRightInCardDetail();

        void selectLeftInCardDetail();

        void closeCardDetialFragment();

        void returnUserId(String userId);
    }

    /**
     * Head image hooks, reached through getHeadimageAnimationListener.
     */
    public interface HeadimageAnimationListener {
        void removeAnimationHeadImage();

        void hasFinishCloseCardDetail();

        void hasNotFinishCloseCardDetail();
    }
}
