/*
 * Base class for the app's activities. onCreate must run first in subclasses: it stores the
 * application, reads the screen size and registers the activity with AppManager. onResume and
 * onPause report to MobclickAgent. onDestroy cancels every task started through putAsyncTask and
 * unregisters the activity. The remaining methods are shared helpers for toasts, one reusable
 * loading dialog, alert dialogs and starting activities.
 */
package com.selvolin.cijian.live.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    protected BaseApplication mApplication;
    protected int mScreenWidth;
    protected int mScreenHeight;

    /**
     * Holds the tasks started by putAsyncTask, so onDestroy can cancel them.
     */
    private final List<AsyncTask<Void, Void, Boolean>> mAsyncTasks = new ArrayList<AsyncTask<Void, Void, Boolean>>();
    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the app's Application class is a
        // BaseApplication.
        mApplication = (BaseApplication) getApplication();
        DisplayMetrics metric = getResources().getDisplayMetrics();
        mScreenWidth = metric.widthPixels;
        mScreenHeight = metric.heightPixels;
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // cancel(true) also interrupts a task that is running. Tasks that have already finished
        // are unaffected.
        for (AsyncTask<Void, Void, Boolean> task : mAsyncTasks) {
            task.cancel(true);
        }
        mAsyncTasks.clear();
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    protected void initViews() {
    }

    protected void initEvents() {
    }

    protected void putAsyncTask(AsyncTask<Void, Void, Boolean> asyncTask) {
        // execute returns the same task, so the list holds the running task. AsyncTask throws
        // IllegalStateException if a task is executed a second time.
        mAsyncTasks.add(asyncTask.execute());
    }

    /**
     * Currently shows the text exactly as showShortToast does.
     */
    protected void showCustomToast(String text) {
        showShortToast(text);
    }

    protected void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    protected void showLongToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    protected void showLoadingDialog(String text) {
        // Creates the dialog once; later calls only change its message and show it again.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
        }
        mLoadingDialog.setMessage(text);
        mLoadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        // Does nothing if no dialog was ever created or if it is already hidden.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    protected AlertDialog showAlertDialog(String title, String message) {
        return new AlertDialog.Builder(this).setTitle(title).setMessage(message).show();
    }

    protected AlertDialog showAlertDialog(String title, String message, String positiveText,
                                          DialogInterface.OnClickListener onPositiveClickListener) {
        return new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, onPositiveClickListener).show();
    }

    protected void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    protected void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Calls AppCompatActivity's finish directly, bypassing any finish override in a subclass.
     */
    protected void defaultFinish() {
        super.finish();
    }
}
