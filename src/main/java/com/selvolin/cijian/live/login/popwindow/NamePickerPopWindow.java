/*
 * Shows a full-screen popup for editing a name of at most 10 characters. This class watches the
 * EditText as a TextWatcher: it cuts longer input, greys the field out when empty and shows a hint
 * with the remaining count. Confirm strips spaces and, only if something is left, passes the
 * result to the OnGetData listener and dismisses, so an empty name keeps the popup open. setName
 * and getName let the caller seed and read the raw text, and initEvents must follow initViews
 * because it uses the views found there.
 */
package com.selvolin.cijian.live.login.popwindow;

import android.content.Context;
import android.content.res.ColorStateList;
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

public class NamePickerPopWindow extends BasePopupWindow implements View.OnClickListener,TextWatcher {
    private View mRootView;
    OnGetData mOnGetData;
    private EditText edit_name;
    private TextView edit_hint_textview;
    /**
     * The EditText's own colors, captured right after inflation; afterTextChanged restores them
     * once the field is no longer empty.
     */
    private ColorStateList nameColors;
    public NamePickerPopWindow(Context context) {
        super(context);
    }

    @Override
    public void initViews() {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.popwindow_namepicker, null);
        setContentView(mRootView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setTouchable(true);

        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));
        update();
        // 响应back键
        this.getContentView().setFocusableInTouchMode(true);
        this.getContentView().setFocusable(true);

        edit_name = (EditText)mRootView.findViewById(R.id.edittext_namepicker);
        nameColors = edit_name.getTextColors();
        edit_hint_textview = (TextView)mRootView.findViewById(R.id.hintText_namepicker);

    }

    @Override
    public void initEvents() {
        edit_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //拦截回车键，其余动作按默认处理
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    return true;
                else
                    return false;
            }
        });
        edit_name.addTextChangedListener(this);
        mRootView.findViewById(R.id.popwindow_seletion_cancel_button).setOnClickListener(this);
        mRootView.findViewById(R.id.popwindow_seletion_confirm_button).setOnClickListener(this);
        mRootView.findViewById(R.id.popwindow_background_layout).setOnClickListener(this);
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
                String name = edit_name.getText().toString();
                // replace removes only the plain space character, including ones in the middle, so
                // " a b " becomes "ab"; tabs and other whitespace stay.
                name = name.replace(" ","");
                // An all-space entry is empty after the replace, so nothing is reported and the
                // popup stays open.
                if (name.length() != 0){
                    mOnGetData.onDataCallBack(name);
                    dismiss();
                }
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
        //limit最大字符个数
        int limit = 10;
        // The setText below re-enters this method: an 11-character entry is cut to 10, and the
        // second pass sees len 10 and shows "剩余0个字".
        int len = s.length();
        if (len > limit){
            //超过限制字符个数时剪切，setSelection（）光标与剪切的字符位置同步
            String text = edit_name.getText().toString();
            edit_name.setText(text.subSequence(0,limit));
            edit_name.setSelection(limit);
        }else if (len == 0){
            // An empty field is drawn gray and the hint is cleared rather than reading "剩余10个字".
            edit_name.setTextColor(mContext.getResources().getColor(R.color.gray));
            edit_hint_textview.setText("");
        }
        else {
            // With 4 characters the hint reads "剩余6个字". Typed text gets its own color back.
            edit_name.setTextColor(nameColors);
            edit_hint_textview.setText("剩余" + (limit - len) + "个字");
        }
    }


    public interface OnGetData{
        public void onDataCallBack(String data);
    }

    public void setOnData(OnGetData onGetData){
        this.mOnGetData = onGetData;
    }

    public String getName(){
        // Returns the raw text with its spaces, unlike the value sent on confirm.
        return edit_name.getText().toString();
    }

    public void setName(String name){
        // Once initEvents has added the watcher, this also runs afterTextChanged, so a name longer
        // than 10 characters is truncated and the hint is updated.
        edit_name.setText(name);
    }
}
