/*
 * Shows a full-screen popup of actions for one of the current user's cover (back) images, chosen
 * by index: view it large, delete it, or cancel. The large-image button reports "bigimage" with
 * the index to the OnGetData listener. The remove button asks the server to delete the image. On
 * success it drops that entry from the cached Me_detailInfo, stores the profile back through
 * MeControl and reports "remove". setIndex and setOnData must be called before the window is used,
 * because onClick reads both.
 */
package com.selvolin.cijian.live.login.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.android.volley.RequestQueue;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BasePopupWindow;
import com.selvolin.cijian.live.entity.Me_detailInfo;
import com.selvolin.cijian.live.entity.responseFromUrl.BaseResponseResult;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;
import com.selvolin.cijian.live.login.utils.Toaster;
import com.selvolin.cijian.live.me.control.MeControl;
import com.selvolin.cijian.live.me.control.Me_NetEngineControl;

import java.util.List;

public class UpdateBackerPhotoPickerPopWindow extends BasePopupWindow
		implements View.OnClickListener {
	OnGetData mOnGetData;
	private View mRootView;
	private Me_detailInfo mMe_detailInfo;
	private int index;
	/**
	 * Set only by the two-argument constructor, which also loads mMe_detailInfo; the remove action
	 * needs both, so it relies on that constructor.
	 */
	private RequestQueue requestQueue;

	public UpdateBackerPhotoPickerPopWindow(Activity context) {
		super(context);

	}

	public UpdateBackerPhotoPickerPopWindow(Activity context,
			RequestQueue requestQueue) {
		super(context);
		this.requestQueue = requestQueue;
		mMe_detailInfo = MeControl.getInstance().getMe_detailInfo();
	}

	@Override
	public void initViews() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = inflater.inflate(R.layout.popwindow_updatebackerphotopicker,
				null);
		setContentView(mRootView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setTouchable(true);
		setOutsideTouchable(true);
		setFocusable(true);
		// A non-null background drawable works with setOutsideTouchable so the window responds to
		// touches outside its content.
		setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));
		update();
		getContentView().setFocusableInTouchMode(true);
		getContentView().setFocusable(true);

	}

	@Override
	public void initEvents() {
		mRootView.findViewById(R.id.photopicker_bigimage_btn)
				.setOnClickListener(this);
		mRootView.findViewById(R.id.photopicker_remove_btn).setOnClickListener(
				this);
		mRootView.findViewById(R.id.photopicker_cancel_btn).setOnClickListener(
				this);
		mRootView.findViewById(R.id.popwindow_background_layout)
				.setOnClickListener(this);
		// Registering a listener makes the main panel clickable; its clicks fall to the default
		// case, so tapping it leaves the window open.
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
		case R.id.photopicker_bigimage_btn:
			mOnGetData.onDataCallBack("bigimage", index);
			dismiss();
			break;
		case R.id.photopicker_remove_btn:
			// Each backimage entry is a list whose first element identifies the image to delete.
			// The window is dismissed as soon as the request is queued, so the response is handled
			// after the popup is gone.
			Me_NetEngineControl.deleteCoverImage(requestQueue, mMe_detailInfo.getBackimage().get(index).get(0),
					new SimpleRequestListener() {
					@Override
					public void onResponse(Object response) {
						super.onResponse(response);
						BaseResponseResult responseResult = (BaseResponseResult) response;
						// An error code of "0" means the delete succeeded. The index field is read
						// here, when the response arrives, and that entry is removed from the same
						// list object before it is saved back.
						if (responseResult.getError().equals("0")) {
							List<List<String>> backImages = mMe_detailInfo.getBackimage();
							backImages.remove(index);
							mMe_detailInfo.setBackimage(backImages);
							MeControl.getInstance().setMe_detailInfo(
									mMe_detailInfo, mContext);
							// The index argument is always 0 for "remove"; the updated list is
							// available from MeControl.
							mOnGetData.onDataCallBack("remove", 0);
						} else {
							Toaster.showShortToast(responseResult.getErrmsg(),
									mContext);
						}
					}
				});
			dismiss();
			break;
		default:
			break;
		}
	}

	public void setOnData(OnGetData onGetData) {
		mOnGetData = onGetData;
	}

	public interface OnGetData {
		public void onDataCallBack(String type, int index);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
