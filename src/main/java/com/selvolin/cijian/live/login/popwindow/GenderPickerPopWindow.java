/*
 * Shows a full-screen popup with two RelativeLayout rows that the user toggles between. The choice
 * is remembered in gender and shown by swapping the select and unselect icons, and on confirm "男"
 * or "女" goes to the OnGetData listener. initViews inflates the layout and looks up the buttons,
 * rows and icons, and initEvents, which needs those fields, routes their clicks to onClick. Cancel
 * and the background only dismiss, and the listener is not called.
 */
package com.selvolin.cijian.live.login.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BasePopupWindow;

public class GenderPickerPopWindow extends BasePopupWindow implements View.OnClickListener{
    private View mRootView;
    private Button cancelBtn,confirmBtn;
    private RelativeLayout maleLayout,femaleLayout;
    private ImageView maleImage,femaleImage;
    private OnGetData mOnGetData;
    /**
     * 0 stands for the male row and 1 for the female row; it starts at 0, so confirming without
     * tapping a row reports "男" whatever the icons initially show.
     */
    private int gender = 0;
    public GenderPickerPopWindow(Activity activity){super(activity);}
    @Override
    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.popwindow_genderpicker, null);
        setContentView(mRootView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setTouchable(true);

        setOutsideTouchable(true);
        setFocusable(true);
        // A non-null background drawable is what lets outside touches and the back key dismiss a
        // PopupWindow on older platform versions; the empty BitmapDrawable draws nothing.
        setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));

        update();
        // 响应back键
        this.getContentView().setFocusableInTouchMode(true);
        this.getContentView().setFocusable(true);
        cancelBtn = (Button)mRootView.findViewById(R.id.popwindow_seletion_cancel_button);
        confirmBtn = (Button)mRootView.findViewById(R.id.popwindow_seletion_confirm_button);
        maleLayout = (RelativeLayout)mRootView.findViewById(R.id.relativeLayout_genderpicker_male);
        femaleLayout = (RelativeLayout)mRootView.findViewById(R.id.relativeLayout_genderpicker_female);
        // Looked up through getContentView(), which is mRootView after the setContentView call
        // above, so this is the same tree as the other lookups.
        maleImage = (ImageView)getContentView().findViewById(R.id.imageView_genderpicker_male);
        femaleImage = (ImageView)getContentView().findViewById(R.id.imageView_genderpicker_female);
    }

    @Override
    public void initEvents() {
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);
        mRootView.findViewById(R.id.popwindow_background_layout).setOnClickListener(this);
        // The main panel is registered but matches no case in onClick, so its taps fall to default
        // and do not dismiss the popup.
        mRootView.findViewById(R.id.popwindow_main_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popwindow_background_layout:
                dismiss();
                break;
            case R.id.relativeLayout_genderpicker_male:
                // Each row tap sets both icons, so exactly one shows as selected afterwards, and
                // repeated taps on the same row leave the state unchanged.
                gender = 0;
                maleImage.setImageResource(R.drawable.login_genderpicker_select);
                femaleImage.setImageResource(R.drawable.login_genderpicker_unselect);
                break;
            case R.id.relativeLayout_genderpicker_female:
                gender = 1;
                maleImage.setImageResource(R.drawable.login_genderpicker_unselect);
                femaleImage.setImageResource(R.drawable.login_genderpicker_select);
                break;
            case R.id.popwindow_seletion_cancel_button:
                dismiss();
                break;
            case R.id.popwindow_seletion_confirm_button:
                // Any value other than 0 maps to "女"; mOnGetData must already be set via
                // setOnData, or this throws NullPointerException.
                if (gender == 0){
                    mOnGetData.onDataCallBack("男");
                } else{
                    mOnGetData.onDataCallBack("女");
                }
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
