/*
 * A full-screen popup that offers three report choices and a cancel action for one user. initViews
 * inflates the layout and sets up the window, and initEvents wires the buttons to onClick;
 * initEvents reads mRootView, so initViews must run first. Each report choice sends a
 * reportUserWithUserId request for the stored userId through the caller's Volley queue and closes
 * the popup at once. A toast built from the response appears later.
 */
package com.selvolin.cijian.live.im.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.android.volley.RequestQueue;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BasePopupWindow;
import com.selvolin.cijian.live.entity.responseFromUrl.BaseResponseResult;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;
import com.selvolin.cijian.live.login.utils.Toaster;
import com.selvolin.cijian.live.me.control.Me_NetEngineControl;

public class MatchReportDetialPopWindow extends BasePopupWindow implements View.OnClickListener {

    private Activity activity;
    /**
     * Queue supplied by the caller; report requests are added to it and no queue is created here.
     */
    private RequestQueue mRequestQueue;
    private View mRootView;
    /**
     * User being reported; passed unchanged to every report request.
     */
    private String userId;

    public MatchReportDetialPopWindow(Activity context, RequestQueue mRequestQueue,String userId) {
        super(context);
        this.activity = context;
        this.mRequestQueue = mRequestQueue;
        this.userId = userId;
    }

    @Override
    public void initViews() {
        // Inflated with a null parent, so the layout's root params are ignored and the size comes
        // from the MATCH_PARENT calls below.
        mRootView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout
                .popwindow_matchreportdetail, null);
        setContentView(mRootView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        //设置PopupWindow是否能响应外部点击事件
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
        // A non-null background, even this empty one, lets a PopupWindow react to outside touches
        // and the back key and close on them.
        setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));
        update();
        // The content view must be focusable in touch mode to receive key events while the popup
        // shows.
        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);
    }

    @Override
    public void initEvents() {
        // mRootView is only set in initViews, so calling this first throws a NullPointerException.
        mRootView.findViewById(R.id.photopicker_sex_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.photopicker_fake_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.photopicker_advertise_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.photopicker_cancel_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.popwindow_background_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            // A tap on the background layout outside the buttons closes the popup the same way
            // cancel does.
            case R.id.popwindow_background_layout:
                dismiss();
                break;
            case R.id.photopicker_cancel_btn:
                dismiss();
                break;
            case R.id.photopicker_sex_btn: {
                // The same request, listener and dismiss also run for the fake and advertise
                // buttons below, and userId is the only value sent.
                Me_NetEngineControl.reportUserWithUserId(mRequestQueue, userId, new SimpleRequestListener() {
                    @Override
                    public void onResponse(Object result) {
                        super.onResponse(result);
                        BaseResponseResult baseResponseResult = (BaseResponseResult) result;
                        // Error "0" shows the fixed success toast, and any other code shows the
                        // server's errmsg. This runs after the dismiss() below, because the
                        // response arrives later.
                        if (baseResponseResult.getError().equals("0")) {
                            Toaster.showShortToast("举报成功", mContext);
                        } else {
                            Toaster.showShortToast(baseResponseResult.getErrmsg(), mContext);
                        }
                    }
                });
                // The popup closes without waiting for the response, so the result shows only as a
                // toast.
                dismiss();
                break;
            }
            case R.id.photopicker_fake_btn: {
                Me_NetEngineControl.reportUserWithUserId(mRequestQueue, userId, new SimpleRequestListener() {
                    @Override
                    public void onResponse(Object result) {
                        super.onResponse(result);
                        BaseResponseResult baseResponseResult = (BaseResponseResult) result;
                        if (baseResponseResult.getError().equals("0")) {
                            Toaster.showShortToast("举报成功", mContext);
                        } else {
                            Toaster.showShortToast(baseResponseResult.getErrmsg(), mContext);
                        }
                    }
                });
                dismiss();
                break;
            }
            case R.id.photopicker_advertise_btn: {
                Me_NetEngineControl.reportUserWithUserId(mRequestQueue, userId, new SimpleRequestListener() {
                    @Override
                    public void onResponse(Object result) {
                        super.onResponse(result);
                        BaseResponseResult baseResponseResult = (BaseResponseResult) result;
                        if (baseResponseResult.getError().equals("0")) {
                            Toaster.showShortToast("举报成功", mContext);
                        } else {
                            Toaster.showShortToast(baseResponseResult.getErrmsg(), mContext);
                        }
                    }
                });
                dismiss();
                break;
            }
        }

    }

}
