/*
 * Entry screen with register, login and agreement buttons, each opening its own activity. A
 * receiver registered in onCreate waits for the finish broadcast that LoginActivity sends after a
 * successful login, and this screen finishes when it arrives. The receiver is unregistered in
 * onDestroy. The back key sends the user to the home screen instead of closing the activity.
 */
package com.selvolin.cijian.live.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseActivity;
import com.selvolin.cijian.live.login.register.RegisterActivity;
import com.selvolin.cijian.live.me.AgreementActivity;

public class RegisterAndLoginActivity extends BaseActivity implements View.OnClickListener {

    private Button registerButton;
    private Button loginButton;
    private ImageView backImageView;
    private FinishRegisterAndLoginReceiver finishRegisterAndLoginReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registerandlogin);
        initViews();
        initEvents();
        // The receiver stays registered from onCreate to onDestroy, so it still receives the
        // broadcast while this screen sits behind LoginActivity.
        initReceiver();
    }

    protected void initViews() {
        registerButton = (Button) findViewById(R.id.registerAndLogin_btn_register);
        loginButton = (Button) findViewById(R.id.registerAndLogin_btn_login);

    }

    protected void initEvents() {
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        findViewById(R.id.registerAndLogin_btn_agreement).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registerAndLogin_btn_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;

            case R.id.registerAndLogin_btn_login:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.registerAndLogin_btn_agreement:
                startActivity(AgreementActivity.class);
                break;
            default:
                break;
        }
    }

    public void initReceiver() {

        finishRegisterAndLoginReceiver = new FinishRegisterAndLoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.FINISHREGISTERANDLOGIN_BROADCAST");
        registerReceiver(finishRegisterAndLoginReceiver, filter);
    }

    public class FinishRegisterAndLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any intent matching the filter closes this screen through defaultFinish.
            defaultFinish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishRegisterAndLoginReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back launches the home screen and returns true to consume the key, so this activity
        // stays in its task instead of finishing. Other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
