/*
 * Shows a full-screen popup wrapping a CityPickerLayout; on confirm it passes whatever getCity()
 * returns to the OnGetData listener and dismisses. initViews inflates the layout and caches the
 * picker and the confirm button. initEvents then attaches this class as click listener. The caller
 * supplies the listener through setOnData before the popup is used.
 */
package com.selvolin.cijian.live.login.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BasePopupWindow;
import com.selvolin.cijian.live.login.view.CityPickerLayout;

public class LocationPickerPopWindow extends BasePopupWindow implements View.OnClickListener {
    private LayoutInflater mInflater;
    private View mRootView;

    private CityPickerLayout mCityPickerLayout;

    private Button mShowSelectedBtn;

     /**
      * Package-private; it must be non-null by the time confirm is tapped, because onClick calls
      * it directly.
      */
     OnGetData mOnGetData;

    public interface OnGetData{
        public void onDataCallBack(String data);
    }


    public LocationPickerPopWindow(Activity context) {
        super(context);
    }

    @Override
    public void initViews() {
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = mInflater.inflate(R.layout.popwindow_locationpicker, null);
        setContentView(mRootView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setTouchable(true);

        setOutsideTouchable(true);
        setFocusable(true);
        // An empty BitmapDrawable gives the window the non-null background that older platform
        // versions need before outside touches and the back key dismiss it.
        setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));

        update();
        // 响应back键
        this.getContentView().setFocusableInTouchMode(true);
        this.getContentView().setFocusable(true);

        mCityPickerLayout = (CityPickerLayout) mRootView
                .findViewById(R.id.city_picker);
        mShowSelectedBtn = (Button) mRootView
                .findViewById(R.id.popwindow_seletion_confirm_button);


    }

    @Override
    public void initEvents() {
        // Relies on initViews having assigned mRootView and mShowSelectedBtn; called earlier, it
        // would throw NullPointerException.
        mRootView.findViewById(R.id.popwindow_seletion_cancel_button).setOnClickListener(this);
        mShowSelectedBtn.setOnClickListener(this);
        mRootView.findViewById(R.id.popwindow_background_layout).setOnClickListener(this);
        // Taps on the main panel match no case in onClick and fall to default, so they do not
        // dismiss the popup.
        mRootView.findViewById(R.id.popwindow_main_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popwindow_background_layout:
                dismiss();
                break;
            case R.id.popwindow_seletion_cancel_button:
                dismiss();
                break;
            case R.id.popwindow_seletion_confirm_button:
                // The city is read from the picker only at confirm time, so scrolling the picker
                // and then cancelling reports nothing.
                mOnGetData.onDataCallBack(mCityPickerLayout.getCity());
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setOnData(OnGetData onGetData){
        this.mOnGetData = onGetData;
    }
}
