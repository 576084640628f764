package com.selvolin.cijian.live.base;

import android.app.Application;

import com.selvolin.cijian.live.im.other.DemoContext;
import com.selvolin.cijian.live.utils.Utilities;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utilities.init(this);
        DemoContext.init(this);
    }
}
