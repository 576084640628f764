/*
 * Collects the profile fields of one registration step through pop-up pickers and checks them
 * before the step may advance. initViews binds the widgets, and initEvents makes this class the
 * click listener. Each picker window is created on its first tap and then reused, and its callback
 * writes the chosen value into a text view or a field. validate reads those values back through
 * the getters. The avatar flag is set only from outside through setHasHeaderImage. The camera Uri
 * is stored here and exposed through getCameraUri.
 */
package com.selvolin.cijian.live.login.register;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.login.popwindow.DatePickerPopWindow;
import com.selvolin.cijian.live.login.popwindow.GenderPickerPopWindow;
import com.selvolin.cijian.live.login.popwindow.LocationPickerPopWindow;
import com.selvolin.cijian.live.login.popwindow.PhotoPickerPopWindow;
import com.selvolin.cijian.live.login.utils.CalculateByDate;
import com.selvolin.cijian.live.login.utils.CameraUtil;
import com.selvolin.cijian.live.utils.crop.Crop;

import java.util.regex.Pattern;

/**
 * Second registration step, which collects avatar, user name, gender, birthday and city, and
 * validate() checks them in that order.
 */
public class StepBaseInfo extends RegisterStep implements View.OnClickListener {

    private EditText edit_name;
    private TextView edit_gender;
    private TextView edit_birthday;
    private TextView edit_location;
    private RelativeLayout headerRelativeLayout;
    /**
     * Stays false until setHasHeaderImage(true) is called, and validate rejects the step while it
     * is false.
     */
    private boolean hasHeaderImage;

    /**
     * Raw value delivered by the date picker. It is kept apart because the birthday view shows a
     * formatted date plus a constellation instead; empty means no birthday has been chosen.
     */
    private String timeStamp ="";

    private PhotoPickerPopWindow photoPickerPopWindow;
    private GenderPickerPopWindow genderPickerPopWindow;
    private DatePickerPopWindow datePickerPopWindow;
    private LocationPickerPopWindow locationPickerPopWindow;

    /**
     * Set only when the user picks the camera option. It stays null, or keeps an earlier camera
     * value, when the gallery is chosen.
     */
    private Uri cameraUri;

    public StepBaseInfo(RegisterActivity activity, View contentRootView) {
        super(activity, contentRootView);
    }

    @Override
    public void initViews() {
        edit_name = (EditText) findViewById(R.id.registerbaseinfo_edit_name);
        edit_gender = (TextView) findViewById(R.id.registerbaseinfo_edit_gender);
        edit_birthday = (TextView) findViewById(R.id.registerbaseinfo_edit_birthday);
        edit_location = (TextView) findViewById(R.id.registerbaseinfo_edit_location);
        headerRelativeLayout = (RelativeLayout) findViewById(R.id.registerbaseinfo_btn_addHeader);
    }

    @Override
    public void initEvents() {
        edit_gender.setOnClickListener(this);
        edit_birthday.setOnClickListener(this);
        edit_location.setOnClickListener(this);
        headerRelativeLayout.setOnClickListener(this);
        // Tapping the background only hides the soft keyboard, so the user can dismiss it after
        // typing the name.
        findViewById(R.id.registerbaseinfo_main_layout).setOnClickListener(this);

    }

    @Override
    public void doNext() {
        // Advances to the next step without any network call or check of its own.
        mOnNextActionListener.next();

    }

    @Override
    public boolean validate() {
        // Each branch shows its own alert, and checking stops at the first failure, so one problem
        // is reported per attempt; with no avatar and an empty name, only the avatar message
        // appears.
        boolean validCheck  = false;
       if (!hasHeaderImage){
            showAlertDialog("没有上传头像");
       }else if(getName().equals("")){
            showAlertDialog("没有填写用户名");
       }else if(!nameRegMatches(getName())){
           showAlertDialog("用户名不能包含特殊字符");
       }else if(getGender().equals("")){
           showAlertDialog("没有填写性别");
       }else if (getTimeStamp().equals("")){
           showAlertDialog("没有填写生日");
       }else if (getLocation().equals("")){
           showAlertDialog("没有填写城市");
       } else
           validCheck = true;
        return validCheck;
    }

    @Override
    public boolean isChange() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registerbaseinfo_main_layout:
                closeKeyboard(v);
                break;
            case R.id.registerbaseinfo_btn_addHeader:
                closeKeyboard(v);
                // The window is built once and reused, and setOnData runs on every tap, replacing
                // the previous callback.
                if(photoPickerPopWindow==null){
                    photoPickerPopWindow = new PhotoPickerPopWindow(mActivity);
                }
                photoPickerPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                photoPickerPopWindow.setOnData(new PhotoPickerPopWindow.OnGetData() {
                    @Override
                    public void onDataCallBack(String back) {
                        // "photo" launches the system camera and stores the Uri it returns, and
                        // "picture" opens the image picker; any other value does nothing.
                        if (back.equals("photo")) {
                            cameraUri = CameraUtil.gotoSysCamera(mActivity);
                        } else if (back.equals("picture")) {
                            Crop.pickImage(mActivity);
                        }
                    }
                });
                break;
            case R.id.registerbaseinfo_edit_gender:
                closeKeyboard(v);
                if(genderPickerPopWindow==null){
                    genderPickerPopWindow = new GenderPickerPopWindow(mActivity);
                }
                genderPickerPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                genderPickerPopWindow.setOnData(new GenderPickerPopWindow.OnGetData() {
                    @Override
                    public void onDataCallBack(String back) {
                        edit_gender.setText(back);
                    }
                });

                break;
            case R.id.registerbaseinfo_edit_birthday:
                closeKeyboard(v);
                if(datePickerPopWindow==null){
                    datePickerPopWindow = new DatePickerPopWindow(mActivity);
                }
                datePickerPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                datePickerPopWindow.setOnData(new DatePickerPopWindow.OnGetData() {
                    @Override
                    public void onDataCallBack(String back) {
                        // The raw value is stored first so that validate sees it, and then the
                        // view shows the formatted date, two spaces and the constellation.
                        timeStamp=back;
                        String birthdayText = CalculateByDate.timeStamp2DateStr(back)+"  "+CalculateByDate.getConstellationWithTimeStamp(back);
                        edit_birthday.setText(birthdayText);
                    }
                });

                break;
            case R.id.registerbaseinfo_edit_location:
                closeKeyboard(v);
                if(locationPickerPopWindow==null){
                    locationPickerPopWindow = new LocationPickerPopWindow(mActivity);
                }
                locationPickerPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                locationPickerPopWindow.setOnData(new LocationPickerPopWindow.OnGetData() {
                    @Override
                    public void onDataCallBack(String back) {
                        edit_location.setText(back);
                    }
                });
                break;
        }
    }

    public void closeKeyboard(View view)
    {
        // Hides the soft keyboard for the window holding the tapped view; flag 0 requests no
        // special hide options.
        InputMethodManager inputmanger = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public String getName() {
        return edit_name.getText().toString();
    }

    public String getGender() {
        return edit_gender.getText().toString();
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getLocation() {
        return edit_location.getText().toString();
    }

    public void setHasHeaderImage(boolean hasHeaderImage) {
        this.hasHeaderImage = hasHeaderImage;
    }

    /**
     * 只允许字母和汉字和数字，还有下划线
     */
    static boolean nameRegMatches(String name){
        // Accepts one or more characters from the CJK range U+4E00 to U+9FA5, ASCII letters,
        // digits or underscore, and matches() needs the whole string to fit. So "abc_12" passes,
        // while "ab c" and "a-b" fail on the space or the hyphen. The pattern is compiled again on
        // each call.
        String rule= "(^[\\u4E00-\\u9FA5A-Za-z0-9_]+$)";
        return Pattern.compile(rule).matcher(name).matches();
    }

    public Uri getCameraUri() {
        return cameraUri;
    }
}
