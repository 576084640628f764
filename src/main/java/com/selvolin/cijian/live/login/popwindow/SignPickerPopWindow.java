/*
 * Shows a full-screen popup for editing a signature of at most 30 characters. This class watches
 * the EditText as a TextWatcher to truncate longer input and show how many characters remain.
 * Confirm trims the text and passes it to the OnGetData listener before dismissing, even when the
 * result is empty. initViews finds the EditText and hint view that initEvents and the watcher rely
 * on, and setSign and getSign give the caller raw access to the text.
 */
package com.selvolin.cijian.live.login.popwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BasePopupWindow;

public class SignPickerPopWindow extends BasePopupWindow implements View.OnClickListener,TextWatcher {
    private View mRootView;
    OnGetData mOnGetData;

    private EditText edit_sign;
    private TextView edit_hint_textview;

    public SignPickerPopWindow(Context context) {
        super(context);
    }

    @Override
    public void initViews() {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.popwindow_signpicker, null);
        setContentView(mRootView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setTouchable(true);

        setOutsideTouchable(true);
        setFocusable(true);
        // The empty BitmapDrawable provides the non-null background that older platform versions
        // need before outside touches and the back key dismiss the window.
        setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));
        update();
        // 响应back键
        this.getContentView().setFocusableInTouchMode(true);
        this.getContentView().setFocusable(true);

        edit_sign = (EditText)mRootView.findViewById(R.id.edittext_signpicker);
        edit_hint_textview = (TextView)mRootView.findViewById(R.id.hintText_signpicker);

    }

    @Override
    public void initEvents() {
        edit_sign.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //拦截回车键，其余动作按默认处理
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    return true;
                else
                    return false;
            }
        });
        edit_sign.addTextChangedListener(this);
        mRootView.findViewById(R.id.popwindow_seletion_cancel_button).setOnClickListener(this);
        mRootView.findViewById(R.id.popwindow_seletion_confirm_button).setOnClickListener(this);
        mRootView.findViewById(R.id.popwindow_background_layout).setOnClickListener(this);
        // The main panel matches no case in onClick, so its taps fall to default instead of
        // dismissing.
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
                String sign = edit_sign.getText().toString();
                // trim drops only leading and trailing whitespace, so "  hi there " is sent as "hi
                // there", and an all-blank entry is still sent, as an empty string.
                sign = sign.trim();
                mOnGetData.onDataCallBack(sign);
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
//限制EditText只输入30个字符
        int limit = 30;
        // The setText below calls this method again: 31 characters become 30 and the second pass
        // shows "剩余0个字"; at 12 characters the hint reads "剩余18个字".
        int len = s.length();
        if (len > limit){
            //超过限制字符个数时剪切，setSelection（）光标与剪切的字符位置同步
            String text = edit_sign.getText().toString();
            edit_sign.setText(text.subSequence(0,limit));
            edit_sign.setSelection(limit);
        }else if(len == 0){
            // Only the hint is cleared for an empty field; the text color is never changed in this
            // class.
            edit_hint_textview.setText("");
        }
        else {
            edit_hint_textview.setText("剩余" + (limit - len) + "个字");
        }
    }

    public interface OnGetData{
        public void onDataCallBack(String data);
    }

    public void setOnData(OnGetData onGetData){
        this.mOnGetData = onGetData;
    }

    public String getSign(){
        // Returns the raw text without trimming, so it can differ from what confirm reports.
        return edit_sign.getText().toString();
    }

    public void setSign(String sign){
        // After initEvents has run, this also goes through afterTextChanged, so a seed longer than
        // 30 characters is cut and the hint shows the remaining count.
        edit_sign.setText(sign);
    }
}
