/*
 * Lets a user who has already been identified by phone number set a new password. The number
 * arrives as an intent extra, and the entered password is checked for a length of 6 to 16
 * characters. A valid password is sent through Register_NetEngineControl on a Volley queue that
 * getRequestQueue creates on first use. A server error code of "0" closes the screen, and any
 * other code shows the server's message in a dialog. The queue is stopped in onDestroy if it was
 * ever created.
 */
package com.selvolin.cijian.live.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseActivity;
import com.selvolin.cijian.live.entity.responseFromUrl.BaseResponseResult;
import com.selvolin.cijian.live.login.control.Register_NetEngineControl;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;
import com.selvolin.cijian.live.login.utils.Toaster;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener{
    //用volley来异步网络请求
    private RequestQueue mRequestQueue;

    private String phone_number;
    private EditText pwdEdit;//输入 密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpassword);

        // The launching intent must carry a "phone_number" extra; it is sent unchanged together
        // with the new password.
        phone_number = getIntent().getExtras().getString("phone_number");

        // initViews has to run before any click, because validate and the request both read
        // pwdEdit.
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        pwdEdit = (EditText)findViewById(R.id.resetpassword_password_edit);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.reg_btn_previous).setOnClickListener(this);
        findViewById(R.id.reg_btn_next).setOnClickListener(this);
    }

    /**
     * Only the character count is checked, not the content: 5 characters fail with a toast, 6 and
     * 16 pass, and 17 fail.
     */
    public boolean validate() {
        boolean valid = true;
        if(pwdEdit.getText().length()>=6&&pwdEdit.getText().length()<=16){
            valid = true;
        }else{
            Toaster.showShortToast("请输入6至16位的密码",this);
            valid = false;
        }

        return valid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes the screen without sending anything.
            case R.id.reg_btn_previous:
                finish();
                break;

            case R.id.reg_btn_next:
                if (validate()) {
                    // The password is sent exactly as typed, without trimming.
                    Register_NetEngineControl.updatePasswordWhenForgetPassword(getRequestQueue(), phone_number, pwdEdit.getText().toString(), new SimpleRequestListener() {
                        @Override
                        public void onResponse(Object response) {
                            // The cast holds because updatePasswordWhenForgetPassword builds its
                            // request with BaseResponseResult.class.
                            BaseResponseResult responseResult = (BaseResponseResult) response;
                            // The server marks success with the error code "0"; getError() must
                            // not be null for this comparison.
                            if (responseResult.getError().equals("0")) {
                                finish();
                                //提交成功后 关闭当前activity
                                Toaster.showShortToast("密码修改成功",getBaseContext());
                            } else {
                                // Any other code keeps the screen open and shows the server's
                                // errmsg text.
                                showAlertDialog(responseResult.getErrmsg());

                            }

                        }
                    });
                }

                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only if a request was sent, so it may still be null here.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }

    /**
     * Uses the application context, so the queue does not hold a reference to this activity.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }


    protected AlertDialog showAlertDialog(String message) {
        // The confirm handler does nothing of its own.
        return super.showAlertDialog("提示", message, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

    }

}
