/*
 * Fixes the startup order for each subclass. The layout from getLayoutId() is set before
 * initUiAndListener(), so views can be found, and the receiver is registered last, so its
 * callbacks find those views ready. One non-cancelable progress dialog is created on first use and
 * reused. Success, failure and onDestroy dismiss it, and failure also shows a long toast.
 */
package com.selvolin.cijian.live.match.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * 音视频登陆部分界面的基类：onCreate中依次 setContentView(getLayoutId())、initUiAndListener()、
 * initReceiver()，onDestroy中 unregisterReceiver()；onLoadding* 显示 / 关闭等待框。
 */
public abstract class BaseActivity extends AppCompatActivity {

    private ProgressDialog mLoaddingDialog;

    protected abstract int getLayoutId();

    protected abstract void initUiAndListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initUiAndListener();
        initReceiver();
    }

    // 注册广播，需要的子类覆盖
    public void initReceiver() {
    }

    // 注销initReceiver中注册的广播
    protected void unregisterReceiver() {
    }

    public void onLoaddingBegin(int resId) {
        // The dialog is created only once; a later call just replaces the message, so a second
        // begin while it is showing only changes its text.
        if (mLoaddingDialog == null) {
            mLoaddingDialog = new ProgressDialog(this);
            mLoaddingDialog.setCancelable(false);
        }
        mLoaddingDialog.setMessage(getString(resId));
        mLoaddingDialog.show();
    }

    public void onLoaddingSuccess() {
        dismissLoadding();
    }

    public void onLoaddingFailure(String text) {
        dismissLoadding();
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    private void dismissLoadding() {
        // Does nothing if the dialog was never created or is already hidden, so failure and
        // onDestroy can call it without a matching begin.
        if (mLoaddingDialog != null && mLoaddingDialog.isShowing()) {
            mLoaddingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not outlive the activity's
        // window.
        dismissLoadding();
        unregisterReceiver();
        super.onDestroy();
    }
}
