/*
 * Account security screen that shows the current user's phone number with its middle digits masked
 * and opens the phone-number or password change screens; the back button closes it.
 */
package com.selvolin.cijian.live.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseActivity;
import com.selvolin.cijian.live.me.control.MeControl;

public class AccountSafeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountsafe);
        initViews();
        initEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the number in onResume rather than onCreate means a number changed on another
        // screen shows when this one comes back.
        String phone = MeControl.getInstance().getMe_detailInfo().getPhone_number();
        // Keeps the first three characters and characters 7 to 10 with four stars between, so
        // 12345678901 becomes 123****8901. The number must have at least 11 characters or
        // substring throws, and a null number throws as well.
        String endStr = phone.substring(0, 3) + "****" + phone.substring(7, 11);
        ((TextView) findViewById(R.id.system_updatephone_textview)).setText(endStr);
    }

    /**
     * Views are looked up where they are used, so nothing is prepared here.
     */
    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {
        findViewById(R.id.reg_btn_previous).setOnClickListener(this);
        findViewById(R.id.system_updatepassword_layout).setOnClickListener(this);
        findViewById(R.id.system_updatephone_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_btn_previous:
                this.finish();
                break;
            case R.id.system_updatephone_layout:
                startActivity(UpdatePhoneNumberActivity.class);
                break;
            case R.id.system_updatepassword_layout:
                startActivity(UpdatePasswordActivity.class);
                break;
            default:
                break;
        }
    }
}
