/*
 * Shows the user agreement screen by setting its layout on creation and does nothing else.
 */
package com.selvolin.cijian.live.me;

import android.os.Bundle;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseActivity;

/**
 * 用户协议
 */
public class AgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
    }
}
