/*
 * Keeps a stack of open activities so finishAllActivity can close every tracked one at once.
 * BaseActivity adds itself in onCreate and removes itself in onDestroy, and getAppManager creates
 * the one shared instance on first call.
 */
package com.selvolin.cijian.live.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 管理所有打开的Activity，退出登录时一次关闭。
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public void finishAllActivity() {
        // Loops over a copy so that removals made while activities finish cannot disturb the
        // iteration.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            activity.finish();
        }
        activityStack.clear();
    }
}
