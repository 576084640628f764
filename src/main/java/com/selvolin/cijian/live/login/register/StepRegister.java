/*
 * Handles the phone, password and verification code fields of registration. A TextWatcher on the
 * phone field enables the code button only while the number has exactly 11 characters. Tapping the
 * button requests a code, greys the button and starts a one-second countdown on a Handler. While
 * hasSend is true, edits to the phone leave the button alone, and the end of the countdown clears
 * hasSend and reapplies the length rule. validate checks lengths locally, and doNext asks the
 * server to verify the code before moving on.
 */
package com.selvolin.cijian.live.login.register;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.entity.responseFromUrl.BaseResponseResult;
import com.selvolin.cijian.live.login.control.Register_NetEngineControl;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;

public class StepRegister extends RegisterStep implements TextWatcher, View.OnClickListener {

    private EditText phoneEditText;
    private EditText pwdEditText;
    private EditText captchaText;
    private Button captchaBtn;
    /**
     * Tracks whether this class is currently the button's click listener, so afterTextChanged
     * detaches and greys the button only once.
     */
    private Boolean hasAddCaptchaBtnClickListner = false;
    private Boolean hasSend = false;
    private TextView textView_timer;
    /**
     * Seconds left before another code can be requested; reset to 60 when the countdown ends.
     */
    private int sendTimer =60;

    Handler handler = new Handler();
    /**
     * Runs once a second after a send and counts sendTimer down from 60. When it reaches 0 it
     * restores the button, resets the counter and applies the 11-character rule to the phone
     * again, which allows another send.
     */
    Runnable runnable=new Runnable(){
        @Override
        public void run() {
            // Reposting before the zero check means a callback is always pending, which is why
            // removeCallbacks below is needed; without it the count would run below zero. Trace:
            // post runs at once and shows 59, and the value reaches 0 on the 60th run, about 59
            // seconds later.
            sendTimer--;
            textView_timer.setText(sendTimer+"秒后可重新获取");
            handler.postDelayed(this, 1000);
            if (sendTimer==0){
                textView_timer.setText("");
                handler.removeCallbacks(runnable);
                captchaBtn.setBackgroundDrawable(getBaseApplication().getResources().getDrawable(R.drawable.login_register_captchabutton));
                captchaBtn.setText("发送验证码");
                captchaBtn.setTextColor(getBaseApplication().getResources().getColor(R.color.black));
                hasSend = false;
                sendTimer = 60;
                // Since hasSend is now false, this re-enables the button if the phone still has 11
                // characters, and greys and detaches it otherwise.
                afterTextChanged(phoneEditText.getText());

            }
        }
    };

    public StepRegister(RegisterActivity activity, View contentRootView) {
        super(activity, contentRootView);
    }

    @Override
    public boolean isChange() {
        return true;
    }

    @Override
    public void initViews() {
        captchaBtn = (Button) findViewById(R.id.register_btn_captcha);
        phoneEditText = (EditText) findViewById(R.id.register_edit_phone);
        textView_timer = (TextView) findViewById(R.id.register_text_timer);
        pwdEditText = (EditText) findViewById(R.id.register_edit_pwd);
        captchaText = (EditText) findViewById(R.id.register_edit_captcha);

    }

    @Override
    public void initEvents() {
        phoneEditText.addTextChangedListener(this);
    }

    @Override
    public boolean validate() {
        boolean validCheck  = false;
        String phone_number = getPhone();
        String pwd = getPwd();
        String captcha =getCaptchaText().getText().toString();
        // Checks stop at the first failure. The phone must be exactly 11 characters, the code
        // exactly 6, and the password 6 to 16 inclusive, so a 5-character password is rejected and
        // a 16-character one is accepted. Only lengths are checked, not which characters are used.
        if (phone_number.length()!=11){
            showAlertDialog("手机号格式不正确,请重新输入");
        }else if (captcha.length()!=6){
            showAlertDialog("验证码格式不正确,请重新输入");
        }else if (!(pwd.length()<=16 && pwd.length()>=6 )){
            showAlertDialog("请输入6至16位的密码");
        }else
            validCheck = true;

        return validCheck;
    }

    @Override
    public void doNext() {
        String phone_number = getPhone();
        final String captcha =getCaptchaText().getText().toString();
        // The server decides whether the code is right. An error field of "0" advances to the next
        // step; anything else shows the server's message and keeps the user here.
        Register_NetEngineControl.verifyCodeWhenRegisterWithPhoneNum(mActivity.getRequestQueue(),phone_number, captcha, new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                BaseResponseResult responseResult = (BaseResponseResult) response;
                if (responseResult.getError().equals("0")){
                    mOnNextActionListener.next();
                }else{
                    showAlertDialog(responseResult.getErrmsg());
                }
            }
        });

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // During the countdown the button state is left untouched, whatever the phone length.
        if(!hasSend) {
            if (s.length() == 11) {
                captchaBtn.setTextColor(getBaseApplication().getResources().getColor(android.R.color.black));
                captchaBtn.setOnClickListener(this);
                hasAddCaptchaBtnClickListner = true;
            } else {
                if (hasAddCaptchaBtnClickListner) {
                    captchaBtn.setTextColor(getBaseApplication().getResources().getColor(android.R.color.darker_gray));
                    captchaBtn.setOnClickListener(null);
                    hasAddCaptchaBtnClickListner = false;
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.register_btn_captcha:
                // Both flags are checked again here because the listener stays attached while
                // hasSend is true.
                if(!hasSend && hasAddCaptchaBtnClickListner){
                    Register_NetEngineControl.requestCode(mActivity.getRequestQueue(),"register",phoneEditText.getText().toString(),new SimpleRequestListener(){

                        @Override
                        public void onResponse(Object response) {
                            BaseResponseResult responseResult = (BaseResponseResult) response;
                            if (!responseResult.getError().equals("0")){
                                    showAlertDialog(responseResult.getErrmsg());
                            }
                        }
                    });
                    // The button switches to the sent state as soon as the request is issued,
                    // without waiting for the reply. An error reply only shows an alert, and the
                    // countdown still runs.
                    captchaBtn.setBackgroundDrawable(getBaseApplication().getResources().getDrawable(R.drawable.login_register_uncaptchabutton));
                    captchaBtn.setText("已发送");
                    captchaBtn.setTextColor(getBaseApplication().getResources().getColor(R.color.colorRegister_btn_uncaptcha));
                    hasSend= true;
                    handler.post(runnable);
                }
                break;
            default:
                break;
        }
    }

    public String getPwd() {
        return pwdEditText.getText().toString();
    }

    public String getPhone() {
        return phoneEditText.getText().toString();
    }

    public EditText getCaptchaText() {
        return captchaText;
    }
}
