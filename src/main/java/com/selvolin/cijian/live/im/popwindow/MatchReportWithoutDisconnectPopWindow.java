/*
 * A full-screen popup that gives only report and cancel actions for one user. Report dismisses
 * this window and shows a MatchReportDetialPopWindow, built on first use and reused, centred on
 * the activity's decor view. Cancel, or a tap on the background, dismisses it. initViews must run
 * before initEvents, which finds its buttons in the root view that initViews inflates.
 */
package com.selvolin.cijian.live.im.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.android.volley.RequestQueue;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BasePopupWindow;

public class MatchReportWithoutDisconnectPopWindow extends BasePopupWindow implements View.OnClickListener {

    private View mRootView;
    private Activity activity;
    private RequestQueue mRequestQueue;
    private MatchReportDetialPopWindow matchReportDetialPopWindow;
    private String userId;

    public MatchReportWithoutDisconnectPopWindow(Activity context, RequestQueue mRequestQueue, String userId) {
        super(context);
        this.activity = context;
        this.mRequestQueue = mRequestQueue;
        this.userId = userId;
    }

    @Override
    public void initViews() {
        // Uses a layout with no unmatch button, so the click switch has no unmatch case.
        mRootView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popwindow_matchreportwithoutdisconnect, null);
        setContentView(mRootView);

        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
        // 刷新状态
        this.setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));
        this.update();
        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);
    }

    @Override
    public void initEvents() {
        mRootView.findViewById(R.id.photopicker_report_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.photopicker_cancel_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.popwindow_background_layout).setOnClickListener(this);
        // Taps on the main panel reach the default branch and leave the popup open.
        mRootView.findViewById(R.id.popwindow_main_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popwindow_background_layout:
                this.dismiss();
                break;
            case R.id.photopicker_report_btn:
                this.dismiss();
                // Built only once; later report taps show the same instance.
                if (matchReportDetialPopWindow == null) {
                    matchReportDetialPopWindow = new MatchReportDetialPopWindow(activity, mRequestQueue, userId);
                    matchReportDetialPopWindow.setAnimationStyle(R.style.popwindow_animlong_style);
                }
                // Anchored to the activity's window since this window, and with it the tapped view,
                // is dismissed just before.
                matchReportDetialPopWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                break;

            case R.id.photopicker_cancel_btn:
                this.dismiss();
                break;
            default:
                break;
        }
    }

}
