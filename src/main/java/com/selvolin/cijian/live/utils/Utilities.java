/*
 * Static holder for the application context and package name, set by init; before init,
 * getApplicationContext returns null and getApplicationName throws a NullPointerException.
 */
package com.selvolin.cijian.live.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * 保存应用的Context，BaseApplication启动时设置。
 */
public class Utilities {

    public static String sMainProcessName;
    private static Context sContext;

    public static void init(Context context) {
        // Keeps the application context rather than the passed one, so an activity given here is
        // not held.
        sContext = context.getApplicationContext();
        sMainProcessName = sContext.getPackageName();
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    public static String getApplicationName() {
        ApplicationInfo info = sContext.getApplicationInfo();
        return sContext.getPackageManager().getApplicationLabel(info).toString();
    }
}
