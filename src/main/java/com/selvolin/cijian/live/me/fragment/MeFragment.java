/*
 * Shows the current user's avatar and nickname, and opens the detail, settings and feedback
 * screens from three rows. Views are looked up in initViews and click listeners are set in
 * initEvents. onResume reads the profile from the MeControl singleton and refreshes the name and
 * image each time the page becomes visible. Images load through a Volley ImageLoader backed by a
 * BitmapCache, which checks memory and then local files before the loader goes to the network.
 */
package com.selvolin.cijian.live.me.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseFragment;
import com.selvolin.cijian.live.entity.Me_detailInfo;
import com.selvolin.cijian.live.im.utils.VolleyUtils;
import com.selvolin.cijian.live.me.FeedBackActivity;
import com.selvolin.cijian.live.me.MyDetailInfoActivity;
import com.selvolin.cijian.live.me.SystemSetupActivity;
import com.selvolin.cijian.live.me.control.MeControl;
import com.selvolin.cijian.live.me.utils.BitmapCache;
import com.selvolin.cijian.live.me.view.RoundedImageView;

/**
 * 我的：头像和昵称，进入我的资料、设置、意见反馈
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    private RoundedImageView headImageView;
    private TextView nameTextView;

    /**
     * HomeActivity calls it with (null, null); the fragment takes no arguments.
     */
    public static MeFragment newInstance(String param1, String param2) {
        // Both arguments are ignored and no argument bundle is set.
        return new MeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout is stored in the inherited mView before delegating to the base
        // class, whose result is returned.
        mView = inflater.inflate(R.layout.fragment_me, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {
        headImageView = (RoundedImageView) findViewById(R.id.me_headImage_imageView);
        nameTextView = (TextView) findViewById(R.id.me_name_textView);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.me_detailinfo_layout).setOnClickListener(this);
        findViewById(R.id.me_setup_layout).setOnClickListener(this);
        findViewById(R.id.me_feedback_layout).setOnClickListener(this);
    }

    @Override
    protected void init() {
    }

    /**
     * 每次回到本页都重新显示：编辑资料页改过的昵称和头像在这里生效
     */
    @Override
    public void onResume() {
        super.onResume();
        Me_detailInfo me_detailInfo = MeControl.getInstance().getMe_detailInfo();
        nameTextView.setText(me_detailInfo.getName());
        // A new ImageLoader and BitmapCache are built on every resume.
        headImageView.setImageUrl(me_detailInfo.getHeadimage_thumb(),
                new ImageLoader(VolleyUtils.getQueue(getActivity()), new BitmapCache()));
    }

    @Override
    public void onClick(View v) {
        // Each row id opens one screen; any other id is ignored.
        switch (v.getId()) {
            case R.id.me_detailinfo_layout:
                startActivity(new Intent(getActivity(), MyDetailInfoActivity.class));
                break;
            case R.id.me_setup_layout:
                startActivity(new Intent(getActivity(), SystemSetupActivity.class));
                break;
            case R.id.me_feedback_layout:
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
                break;
            default:
                break;
        }
    }
}
