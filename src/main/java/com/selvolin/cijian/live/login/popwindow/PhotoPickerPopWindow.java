/*
 * Shows a full-screen popup with two choices. It does not fetch an image itself: it reports
 * "photo" or "picture" to the OnGetData listener and dismisses, leaving the caller to act on the
 * choice. initViews inflates and configures the window, and initEvents wires the two choice
 * buttons, the cancel button and the background to onClick. setOnData must supply the listener
 * before either choice is tapped.
 */
package com.selvolin.cijian.live.login.popwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BasePopupWindow;

public class PhotoPickerPopWindow  extends BasePopupWindow implements View.OnClickListener {
    private View mRootView;
    OnGetData mOnGetData;
    public PhotoPickerPopWindow(Activity context) {
        super(context);
    }

    @Override
    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.popwindow_photopicker, null);

        setContentView(mRootView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setTouchable(true);

        setOutsideTouchable(true);
        setFocusable(true);
        // The empty BitmapDrawable gives the window the non-null background that older platform
        // versions need before outside touches and the back key dismiss it.
        setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));

        update();
        // 响应back键
        this.getContentView().setFocusableInTouchMode(true);
        this.getContentView().setFocusable(true);

    }

    @Override
    public void initEvents() {
        mRootView.findViewById(R.id.photopicker_photo_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.photopicker_picture_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.photopicker_cancel_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.popwindow_background_layout).setOnClickListener(this);
        // The main panel matches no case in onClick, so its taps fall to default and leave the
        // popup open.
        mRootView.findViewById(R.id.popwindow_main_layout).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popwindow_background_layout:
                dismiss();
                break;
            case R.id.photopicker_cancel_btn:
                dismiss();
                break;
            case R.id.photopicker_photo_btn: {
                // These two literal strings are the whole contract with the caller, which must
                // compare against exactly "photo" and "picture"; the listener must be set first,
                // or this throws NullPointerException.
                mOnGetData.onDataCallBack("photo");
                dismiss();
            }

            break;
            case R.id.photopicker_picture_btn:
                mOnGetData.onDataCallBack("picture");
                dismiss();
                break;
            default:
                break;
        }
    }

    private void startActivityForResult(Intent intent, int requestCode) {

    }

public interface OnGetData{
    public void onDataCallBack(String data);
}
    public void setOnData(OnGetData onGetData){
        this.mOnGetData = onGetData;
    }
}
