/*
 * Lets the user set a signature and a set of tags through two pop-up pickers, and keeps the
 * results for getSign and getTag. The tag area starts from a default tag string. Each time the tag
 * picker returns, the old tag view is removed from its container, and a new one is built from the
 * string and added with fixed margins. Both picker windows are created on first tap and then
 * reused.
 */
package com.selvolin.cijian.live.login.register;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.login.popwindow.SignPickerPopWindow;
import com.selvolin.cijian.live.login.popwindow.TagPickerPopWindow;
import com.selvolin.cijian.live.login.view.VariableLayout;

/**
 * Third registration step, covering the signature and tags. validate() always passes, so both
 * fields are optional.
 */
public class StepFriendInfo extends RegisterStep implements View.OnClickListener {
    private RelativeLayout tag_editlayout;
    private TextView sign_textView;
    private RelativeLayout sign_editlayout;


    private RelativeLayout tagLayout;
    /**
     * Holds the tags as one string, in the form passed to VariableLayout.createLayout and returned
     * by the tag picker; initViews gives it a default value.
     */
    private String tagString ;

    private SignPickerPopWindow signPickerPopWindow;
    private TagPickerPopWindow tagPickerPopWindow;

    public StepFriendInfo(RegisterActivity activity, View contentRootView) {
        super(activity, contentRootView);
    }

    @Override
    public void initViews() {
        sign_editlayout = (RelativeLayout) findViewById(R.id.registerfirendinfo_sign_editlayout);
        tag_editlayout = (RelativeLayout) findViewById(R.id.registerfirendinfo_tag_editlayout);
        sign_textView = (TextView) findViewById(R.id.registerfirendinfo_sign_textview);

        tagString = "初来乍到";
        tag_editlayout.removeView(tagLayout);

        // The width budget is the screen width minus 142dp, which equals the 130dp left margin
        // plus the 12dp right margin set below, so the tags fit between the margins.
        tagLayout = VariableLayout.createLayout(mActivity,tagString, getScreenWidth() - VariableLayout.dip2px(mActivity, 142.0f));

        RelativeLayout.LayoutParams tagLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tagLayoutParams.setMargins(VariableLayout.dip2px(mActivity, 130.0f),VariableLayout.dip2px(mActivity, 12.0f), VariableLayout.dip2px(mActivity, 12.0f), VariableLayout.dip2px(mActivity, 12.0f));

        tag_editlayout.addView(tagLayout, tagLayoutParams);



    }

    @Override
    public void initEvents() {
        tag_editlayout.setOnClickListener(this);
        sign_editlayout.setOnClickListener(this);

    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public boolean isChange() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registerfirendinfo_sign_editlayout:
                if(signPickerPopWindow==null){
                    signPickerPopWindow = new SignPickerPopWindow(mActivity);
                }
                signPickerPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                signPickerPopWindow.setOnData(new SignPickerPopWindow.OnGetData() {
                    @Override
                    public void onDataCallBack(String back) {
                        sign_textView.setText(back);
                    }
                });

                break;
            case R.id.registerfirendinfo_tag_editlayout:
                if(tagPickerPopWindow==null){
                    // The picker gets tagString only when it is first built; later taps reuse the
                    // same window rather than passing the current tags again.
                    tagPickerPopWindow = new TagPickerPopWindow(mActivity,tagString);
                }
                tagPickerPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                tagPickerPopWindow.setOnData(new TagPickerPopWindow.OnGetData() {
                    @Override
                    public void onDataCallBack(String back) {
                        // Rebuilds with the same width and margins as initViews. Because the old
                        // view is removed first, a new selection replaces the old tag view instead
                        // of stacking beside it.
                        tagString = back;
                        tag_editlayout.removeView(tagLayout);

                        tagLayout = VariableLayout.createLayout(mActivity,tagString, getScreenWidth() - VariableLayout.dip2px(mActivity, 142.0f));
                        RelativeLayout.LayoutParams tagLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        tagLayoutParams.setMargins(VariableLayout.dip2px(mActivity, 130.0f),VariableLayout.dip2px(mActivity, 12.0f), VariableLayout.dip2px(mActivity, 12.0f), VariableLayout.dip2px(mActivity, 12.0f));


                        tag_editlayout.addView(tagLayout, tagLayoutParams);
                    }
                });

                break;

        }
    }



    /**
     * Returns the default tag string if the picker was never used.
     */
    public String getTag() {
        return tagString;
    }

    public String getSign() {
        return sign_textView.getText().toString();
    }


}
