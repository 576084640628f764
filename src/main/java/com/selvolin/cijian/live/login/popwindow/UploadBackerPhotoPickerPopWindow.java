/*
 * Shows a full-screen popup for adding a cover (back) image, offering to take a photo or pick a
 * picture. The two action buttons report "photo" or "picture" to the OnGetData listener and then
 * dismiss the window. Cancel and the background area dismiss without a callback. Unlike
 * UpdateBackerPhotoPickerPopWindow, it has no index and no large-image action.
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

public class UploadBackerPhotoPickerPopWindow extends BasePopupWindow
		implements View.OnClickListener {
	OnGetData mOnGetData;
	private View mRootView;

	public UploadBackerPhotoPickerPopWindow(Activity context) {
		super(context);

	}

	@Override
	public void initViews() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = inflater.inflate(R.layout.popwindow_uploadbackerphotopicker,
				null);
		setContentView(mRootView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setTouchable(true);
		setOutsideTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));
		update();
		getContentView().setFocusableInTouchMode(true);
		getContentView().setFocusable(true);

	}

	@Override
	public void initEvents() {
		mRootView.findViewById(R.id.photopicker_photo_btn).setOnClickListener(
				this);
		mRootView.findViewById(R.id.photopicker_picture_btn)
				.setOnClickListener(this);
		mRootView.findViewById(R.id.photopicker_cancel_btn).setOnClickListener(
				this);
		mRootView.findViewById(R.id.popwindow_background_layout)
				.setOnClickListener(this);
		// Listening on the main panel makes it clickable, so taps on it land in the default case
		// and leave the window open.
		mRootView.findViewById(R.id.popwindow_main_layout).setOnClickListener(
				this);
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
		case R.id.photopicker_photo_btn:
			// mOnGetData is read without a check, so setOnData must have been called first.
			mOnGetData.onDataCallBack("photo");
			dismiss();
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

	public void setOnData(OnGetData onGetData) {
		mOnGetData = onGetData;
	}

	public interface OnGetData {
		public void onDataCallBack(String type);
	}

}
