/*
 * Shows a full-screen popup with three actions for the user's header photo: view it large, take a
 * photo, or pick a picture. Each action button reports a fixed string ("bigimage", "photo" or
 * "picture") to the OnGetData listener and then dismisses the window. Cancel and the background
 * area only dismiss. The listener set through setOnData must be in place before any action button
 * is tapped.
 */
package com.selvolin.cijian.live.login.popwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BasePopupWindow;

public class UpdateHeaderPhotoPickerPopWindow extends BasePopupWindow implements View.OnClickListener {
    OnGetData mOnGetData;
    private View mRootView;

    public UpdateHeaderPhotoPickerPopWindow(Activity context) {
        super(context);

    }

    @Override
    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.popwindow_updateheaderphotopicker, null);
        setContentView(mRootView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));
        // update() applies the size, focus and touch settings above to the window if it is already
        // showing.
        update();
        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);

    }

    @Override
    public void initEvents() {
        mRootView.findViewById(R.id.photopicker_bigimage_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.photopicker_photo_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.photopicker_picture_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.photopicker_cancel_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.popwindow_background_layout).setOnClickListener(this);
        // The main panel gets a listener only to make it clickable; its id reaches the default
        // case, so tapping it keeps the window open.
        mRootView.findViewById(R.id.popwindow_main_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popwindow_background_layout: {
                dismiss();
                break;
            }
            case R.id.photopicker_cancel_btn: {
                dismiss();
                break;
            }
            case R.id.photopicker_photo_btn:
                // The listener is called before dismiss(), so it runs while the popup is still
                // showing.
                mOnGetData.onDataCallBack("photo");
                dismiss();
                break;
            case R.id.photopicker_picture_btn: {
                mOnGetData.onDataCallBack("picture");
                dismiss();
                break;
            }
            case R.id.photopicker_bigimage_btn: {
                mOnGetData.onDataCallBack("bigimage");
                dismiss();
                break;
            }
            default:
                break;
        }
    }

    private void startActivityForResult(Intent intent, int requestCode) {
    }

    public void setOnData(OnGetData onGetData) {
        mOnGetData = onGetData;
    }

    /**
     * Receives the chosen action as one of "bigimage", "photo" or "picture"; cancel and outside
     * taps send nothing.
     */
    public interface OnGetData {
        void onDataCallBack(String type);
    }

}
