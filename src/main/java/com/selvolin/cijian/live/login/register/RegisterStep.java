package com.selvolin.cijian.live.login.register;

import android.view.View;

import com.selvolin.cijian.live.base.BaseApplication;

/**
 * One page of the registration ViewFlipper. It works on its own child view of the flipper and
 * tells RegisterActivity through onNextActionListener when the next page may be shown.
 */
public abstract class RegisterStep {

    protected RegisterActivity mActivity;
    protected View mContentRootView;
    protected onNextActionListener mOnNextActionListener;

    public RegisterStep(RegisterActivity activity, View contentRootView) {
        mActivity = activity;
        mContentRootView = contentRootView;
        initViews();
        initEvents();
    }

    public abstract void initViews();

    public abstract void initEvents();

    public abstract boolean validate();

    public abstract boolean isChange();

    /** Work a changed step does before moving on; it calls mOnNextActionListener.next() when done. */
    public void doNext() {
    }

    public interface onNextActionListener {
        void next();
    }

    public void setOnNextActionListener(onNextActionListener listener) {
        mOnNextActionListener = listener;
    }

    protected View findViewById(int id) {
        return mContentRootView.findViewById(id);
    }

    protected void showAlertDialog(String message) {
        mActivity.showAlertDialog("提示", message);
    }

    protected BaseApplication getBaseApplication() {
        return mActivity.getBaseApplication();
    }

    protected int getScreenWidth() {
        return mActivity.getScreenWidth();
    }
}
