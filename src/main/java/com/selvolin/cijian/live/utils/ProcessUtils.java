/*
 * Looks up the current process name by matching its pid in ActivityManager's running-process list,
 * caches it in a static field, and derives from it a short tag (the first four characters of its
 * MD5 string) and a colon-free variant for paths. ensureMainProcess compares the name with
 * Utilities.sMainProcessName and throws IllegalStateException on a mismatch.
 */
package com.selvolin.cijian.live.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * ProcessUtils 与进程有关的工具类<br>
 * 1. 进程检查<br>
 * 2. 获得当前执行进程的进程Tag，对于多个进程都会在指定目录建立数据目录的共享资源，用进程名会显得太长
 */
public class ProcessUtils {

    /**
     * 确保当前运行在主进程，否则抛出异常
     */
    public static void ensureMainProcess() {
        if (!getProcessName().equals(Utilities.sMainProcessName)) {
            throw new IllegalStateException("ensureMainProcess: process environment check failed");
        }
    }

    static String sMyProcessName = null;
    /**
     * 获得当前进程名称
     */
    public static String getProcessName() {
        // Only a found name is cached; an "unknown" result, from a null context or no pid match,
        // is computed again on the next call.
        if (sMyProcessName != null) {
            return sMyProcessName;
        }
        final Context context = Utilities.getApplicationContext();
        if (context == null) {
            return "unknown";
        }

        if (sMyProcessName == null) {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                    .getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    sMyProcessName = appProcess.processName;
                    return sMyProcessName;
                }
            }
        }
        return "unknown";
    }

    static String sMyProcessTag = null;
    /**
     * 获得当前进程Tag
     */
    public static String getProcessTag() {
        if (sMyProcessTag == null) {
            // Cached on first use, even if the name was "unknown" at that moment, so later calls
            // keep that tag.
            sMyProcessTag = HashUtils.getStringMD5(getProcessName()).substring(0, 4);
        }
        return sMyProcessTag;
    }

    /**
     * 获得进程名中安全的纯字符串（用于文件路径之类的应用）
     */
    public static String getSafeProcessName() {
        // Colons become dashes, e.g. "pkg:push" gives "pkg-push".
        return getProcessName().replace(':', '-');
    }

    /**
     * 终止本进程
     */
    public static void killSelf() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
