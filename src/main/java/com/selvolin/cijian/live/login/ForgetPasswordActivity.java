/*
 * First step of password recovery: the user enters an 11-character phone number, requests an SMS
 * code, then submits the phone number and a 6-character code to the server. When the server
 * answers with error "0", the screen opens ResetPasswordActivity with the phone number and closes.
 * The captcha button gets its click listener only through afterTextChanged, once the phone field
 * holds 11 characters. A click on it starts a 60-second countdown driven by runnable on the shared
 * handler. The flags hasSend and hasAddCaptchaBtnClickListner are shared by the click handler, the
 * text watcher and the countdown, and together decide whether a new code may be requested.
 */
package com.selvolin.cijian.live.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseActivity;
import com.selvolin.cijian.live.entity.responseFromUrl.BaseResponseResult;
import com.selvolin.cijian.live.login.control.Register_NetEngineControl;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;

public class ForgetPasswordActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private Button captchaBtn;
    private EditText phoneEditText;
    private EditText captchaText;
    /**
     * True while this activity is set as the captcha button's click listener; only
     * afterTextChanged sets or clears it.
     */
    private Boolean hasAddCaptchaBtnClickListner = false;
    /**
     * True from the moment a code is requested until the countdown reaches zero; while true, no
     * new request is sent and the text watcher leaves the button alone.
     */
    private Boolean hasSend = false;
    private TextView textView_timer;
    /**
     * Seconds left in the countdown. It is decremented before display, so the first tick shows 59,
     * and it is put back to 60 when the countdown ends.
     */
    private int sendTimer = 60;
    Handler handler = new Handler();

    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);
        // Views are looked up before the watcher is attached, because afterTextChanged uses
        // captchaBtn as soon as the phone text changes.
        initViews();
        initEvents();
    }


    protected void initViews() {
        captchaBtn = (Button) findViewById(R.id.register_btn_captcha);
        phoneEditText = (EditText) findViewById(R.id.register_edit_phone);
        textView_timer = (TextView) findViewById(R.id.register_text_timer);
        captchaText = (EditText) findViewById(R.id.register_edit_captcha);
    }

    /**
     * 初始化Button点击事件
     */
    protected void initEvents() {
        // The captcha button is not registered here; afterTextChanged attaches its listener only
        // when the phone length is right.
        findViewById(R.id.reg_btn_previous).setOnClickListener(this);
        findViewById(R.id.reg_btn_next).setOnClickListener(this);

        ((EditText) findViewById(R.id.register_edit_phone)).addTextChangedListener(this);
    }


    /**
     * Checks lengths only, phone first, and shows one dialog for the first failure; with a
     * 10-character phone only the phone alert appears, even if the code is also wrong.
     */
    public boolean validate() {
        boolean valid = true;
        String phone_number = getPhone();
        String captcha = getCaptchaText().getText().toString();

        if (phone_number.length() != 11 ) {
            showAlertDialog("手机号格式不正确,请重新输入");
            valid = false;
        } else if (captcha.length() != 6) {
            showAlertDialog("验证码格式不正确,请重新输入");
            valid = false;
        }

        return valid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_btn_previous:
                finish();
                break;

            case R.id.reg_btn_next:
                final String phone_number = getPhone();
                String captcha = getCaptchaText().getText().toString();
                if (validate()) {
                    Register_NetEngineControl.validatePhoneAndCodeWhenForgetPassword(
                            getRequestQueue(), phone_number, captcha,
                            new SimpleRequestListener() {
                                @Override
                                public void onResponse(Object response) {
                                    BaseResponseResult responseResult = (BaseResponseResult) response;
                                    // Error "0" means success. The phone number goes to the next
                                    // screen under "phone_number", and finish removes this step
                                    // from the back stack.
                                    if (responseResult.getError().equals("0")) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("phone_number", phone_number);
                                        startActivity(ResetPasswordActivity.class, bundle);
                                        finish();
                                    } else {
                                        showAlertDialog(responseResult.getErrmsg());
                                    }
                                }
                            }
                    );


                }
                break;

            case R.id.register_btn_captcha:
                // 需要再次检查
                if (!hasSend && hasAddCaptchaBtnClickListner) {
                    // The request purpose is "change_password". Only a non-zero error produces a
                    // dialog; a successful send stays silent.
                    Register_NetEngineControl.requestCode(getRequestQueue(), "change_password",
                            phoneEditText.getText().toString(), new SimpleRequestListener() {
                                @Override
                                public void onResponse(Object response) {
                                    BaseResponseResult responseResult = (BaseResponseResult) response;
                                    if (!responseResult.getError().equals("0")) {
                                        showAlertDialog(responseResult.getErrmsg());
                                    }
                                }

                            });
                    // The button switches to its sent look and the countdown starts at once,
                    // without waiting for the server's answer.
                    captchaBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_register_uncaptchabutton));
                    captchaBtn.setText("已发送");
                    captchaBtn.setTextColor(getResources().getColor(R.color.colorRegister_btn_uncaptcha));
                    hasSend = true;
                    handler.post(runnable);
                }
                break;

            default:
                break;
        }
    }

    //Runnable define
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            sendTimer--;
            textView_timer.setText(sendTimer + "秒后可重新获取");
            // The next tick is posted before the zero check, so removeCallbacks at zero cancels
            // that tick. For example, after 60 ticks sendTimer is 0: the text is cleared, the
            // button is restored, hasSend is reset and the count goes back to 60, which allows a
            // new request.
            handler.postDelayed(this, 1000);
            if (sendTimer == 0) {
                textView_timer.setText("");
                handler.removeCallbacks(runnable);
                captchaBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_register_captchabutton));
                captchaBtn.setText("发送验证码");
                captchaBtn.setTextColor(getResources().getColor(R.color.colorText));
                hasSend = false;
                sendTimer = 60;
            }
        }
    };

    public String getPhone() {
        return phoneEditText.getText().toString();
    }

    public EditText getCaptchaText() {
        return captchaText;
    }

    /**
     * Wraps the base dialog with a fixed title and one confirm button whose listener does nothing,
     * so the tap only closes the dialog.
     */
    protected AlertDialog showAlertDialog(String message) {
        return super.showAlertDialog("提示", message, "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // nothing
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
        // While a code is pending, the listener is left as it is, so editing the phone during the
        // countdown neither enables nor disables the button.
        if (!hasSend) {
            // Exactly 11 characters enables the button (black text, listener set). Any other
            // length removes the listener only if it was set, so repeated edits at other lengths
            // skip the work.
            if (s.length() == 11) {
                captchaBtn.setTextColor(getResources().getColor(android.R.color.black));
                captchaBtn.setOnClickListener(this);
                hasAddCaptchaBtnClickListner = true;
            } else if (hasAddCaptchaBtnClickListner) {
                captchaBtn.setTextColor(getResources().getColor(android.R.color.darker_gray));
                captchaBtn.setOnClickListener(null);
                hasAddCaptchaBtnClickListner = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only if a request was made, hence the null check before stopping it.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }

    /**
     * Creates one queue on the application context the first time it is needed, and every request
     * on this screen reuses it.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }
}
