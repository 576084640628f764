/*
 * Shows a full-screen popup around a TimePickerLayout. On confirm it builds a Date from the picked
 * year, month and day, passes it through CalculateByDate.date2TimeStamp and hands the resulting
 * string to the OnGetData listener. initViews inflates the layout and caches the picker and
 * confirm button, and initEvents then wires the clicks to onClick. setOnData must have installed a
 * listener before confirm is tapped; cancel or a tap on the background only dismisses.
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
import com.selvolin.cijian.live.login.utils.CalculateByDate;
import com.selvolin.cijian.live.login.view.TimePickerLayout;

import java.util.Date;

public class DatePickerPopWindow extends BasePopupWindow implements View.OnClickListener {
    private View mRootView;
    /**
     * Receives the confirmed timestamp; onClick calls it without a null check, so it must be set
     * through setOnData before confirm can be tapped.
     */
    OnGetData mOnGetData;
    private TimePickerLayout mTimePickerLayout;
    private Button mShowSelectedBtn;
    public DatePickerPopWindow(Activity context) {
        super(context);
    }

    @Override
    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.popwindow_datepicker, null);

        setContentView(mRootView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setTouchable(true);

        setOutsideTouchable(true);
        setFocusable(true);
        // PopupWindow needs a non-null background for outside touches and the back key to dismiss
        // it on older platform versions; an empty BitmapDrawable satisfies that without drawing
        // anything.
        setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));

        update();
        // 响应back键
        this.getContentView().setFocusableInTouchMode(true);
        this.getContentView().setFocusable(true);

        mTimePickerLayout =  (TimePickerLayout)mRootView.findViewById(R.id.time_picker);
        mShowSelectedBtn = (Button)mRootView.findViewById(R.id.popwindow_seletion_confirm_button);
    }

    @Override
    public void initEvents() {
        // Depends on initViews having run, since mRootView and mShowSelectedBtn are only assigned
        // there.
        mRootView.findViewById(R.id.popwindow_seletion_cancel_button).setOnClickListener(this);
        mShowSelectedBtn.setOnClickListener(this);
        mRootView.findViewById(R.id.popwindow_background_layout).setOnClickListener(this);
        // The main panel gets a listener, but onClick has no case for it, so its taps fall to
        // default instead of dismissing the popup.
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
                    // The legacy Date constructor takes years since 1900 and a 0-based month, so
                    // year 2000, month 3, day 15 become Date(100, 2, 15), which is 15 March 2000
                    // at local midnight; Integer.valueOf throws NumberFormatException if any
                    // picker value is not numeric.
                    Date date = new Date(Integer.valueOf(mTimePickerLayout.getYear())-1900,Integer.valueOf(mTimePickerLayout.getMonth())-1,Integer.valueOf(mTimePickerLayout.getDay()));
                    String timeStamp = CalculateByDate.date2TimeStamp(date);
                    mOnGetData.onDataCallBack(timeStamp);
                    dismiss();
                break;
            default:
                break;
        }
    }
    public interface OnGetData{
        public void onDataCallBack(String data);
     }
    public void setOnData(OnGetData onGetData){
        this.mOnGetData = onGetData;
    }

}
