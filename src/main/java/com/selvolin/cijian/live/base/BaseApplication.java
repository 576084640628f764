/*
 * Application class. When the process starts, it initialises Utilities and the DemoContext user
 * database before any activity runs. It also holds the QavsdkControl that activities reach through
 * BaseActivity's mApplication field.
 */
package com.selvolin.cijian.live.base;

import android.app.Application;

import com.selvolin.cijian.live.im.other.DemoContext;
import com.selvolin.cijian.live.match.control.QavsdkControl;
import com.selvolin.cijian.live.utils.Utilities;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utilities.init(this);
        DemoContext.init(this);
    }

    private QavsdkControl mQavsdkControl;

    // 音视频控制类全应用共用一个，首次使用时创建
    public QavsdkControl getQavsdkControl() {
        if (mQavsdkControl == null) {
            mQavsdkControl = new QavsdkControl(this);
        }
        return mQavsdkControl;
    }
}
