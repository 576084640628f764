/*
 * Logs in with a phone number and password. When validate passes, login sends both to the server
 * and, on error "0", stores the returned profile and opens WelcomeActivity. It then broadcasts the
 * action that closes RegisterAndLoginActivity, clears stored match data, marks the user as not
 * quit and finishes. The other targets go back, open ForgetPasswordActivity or, for a tap on the
 * background layout, hide the keyboard. Requests share one lazily created Volley queue that is
 * stopped on destroy.
 */
package com.selvolin.cijian.live.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseActivity;
import com.selvolin.cijian.live.entity.responseFromUrl.MeResponseResult;
import com.selvolin.cijian.live.login.control.Register_NetEngineControl;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;
import com.selvolin.cijian.live.login.utils.Toaster;
import com.selvolin.cijian.live.match.control.MatchControl;
import com.selvolin.cijian.live.me.control.MeControl;
import com.selvolin.cijian.live.utils.GlobalConfig;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private Button loginBtn;
    private Button forgetPswBtn;
    private Button backBtn;
    private EditText edit_phone;
    private EditText edit_pwd;
    private LinearLayout main_layout;			// 将被点击改变输入法状态的区域
    private RequestQueue mRequestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        initEvents();
    }


    protected void initViews() {
        loginBtn = (Button) findViewById(R.id.login_btn_login);
        forgetPswBtn = (Button) findViewById(R.id.login_btn_forgetPsw);
        backBtn = (Button) findViewById(R.id.login_btn_back);
        edit_phone = (EditText) findViewById(R.id.login_edit_phone);
        edit_pwd = (EditText) findViewById(R.id.login_edit_pwd);
        main_layout = (LinearLayout) findViewById(R.id.login_linearLayout);
    }

    protected void initEvents() {
        loginBtn.setOnClickListener(this);
        forgetPswBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        // A tap on the background layout reaches onClick, where it closes the keyboard.
        main_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_linearLayout:
                closeKeyboard(v);
                break;

            case R.id.login_btn_back:
                finish();
                break;

            case R.id.login_btn_login:
                if (validate()) {
                    login();
                }
                break;

            case R.id.login_btn_forgetPsw:
                startActivity(ForgetPasswordActivity.class);
                break;

            default:
                break;
        }
    }


    /**
     * The phone must be exactly 11 characters and the password 6 to 16 characters inclusive; a
     * 5-character password fails and a 16-character one passes. Only the first failing check shows
     * a toast.
     */
    public boolean validate() {
        boolean valid = true;

        if (edit_phone.getText().toString().length() != 11) {
            Toaster.showShortToast("手机号格式不正确,请重新输入", LoginActivity.this);
            valid = false;
        } else if ( edit_pwd.getText().toString().length() < 6 ||  edit_pwd.getText().toString().length() > 16) {
            Toaster.showShortToast("请输入6至16位的密码", LoginActivity.this);
            valid = false;
        }
        return valid;
    }

    public void login() {
        Register_NetEngineControl.loginWithPhoneAndPwd(getRequestQueue(), edit_phone.getText().toString(),
                edit_pwd.getText().toString(), new SimpleRequestListener() {
                    @Override
                    public void onResponse(Object response) {
                        MeResponseResult responseResult = (MeResponseResult) response;
                        if ( responseResult.getError().equals("0")) {
                            // The profile is saved before WelcomeActivity starts.
                            // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
                            // WelcomeActivity in the task.
                            MeControl.getInstance().setMe_detailInfo(responseResult.getResult(), getApplicationContext());
                            startActivity(new Intent(getApplicationContext(),WelcomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            // RegisterAndLoginActivity listens for this action and finishes on it,
                            // so the entry screen does not stay behind the logged-in screens.
                            sendFinishRegisterAndLoginBoardCast();
                            MatchControl.clearUserDetailInfosSharePreferences();
                            GlobalConfig.setIsQuit(LoginActivity.this,false);
                            finish();
                        } else {
                            // Any non-zero error shows the server's message, and the user stays on
                            // this screen to retry.
                            Toaster.showShortToast(responseResult.getErrmsg(), mApplication);
                        }
                    }
                });
    }

    public void closeKeyboard(View view) {
        // 点击任意空白区域 关闭键盘
        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0); // 强制隐藏键盘
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public void sendFinishRegisterAndLoginBoardCast() {
        // This action string must match the one registered in
        // RegisterAndLoginActivity.initReceiver, or that screen will not close.
        Intent intent = new Intent("android.intent.action.FINISHREGISTERANDLOGIN_BROADCAST");
        sendBroadcast(intent);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
