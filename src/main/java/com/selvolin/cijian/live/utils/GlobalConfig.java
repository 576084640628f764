/*
 * Stores five boolean settings in one private SharedPreferences file, with one getter and one
 * setter per key. Each call reopens the file by name, and every setter hands its single-key edit
 * to SharedPreferencesCompat.apply. clearSetting rewrites all five keys to the defaults their
 * getters fall back on.
 */
package com.selvolin.cijian.live.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalConfig {

    private final static String PREFS_FILE = "global_config";


    public static boolean getFirstStart(Context cxt) {
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
        SharedPreferences settings = cxt.getSharedPreferences(PREFS_FILE, 0);
        // An absent key reads as true, so a fresh install reports a first start until false is
        // stored.
        return settings.getBoolean("first_start", true);
    }

    /**
     * The value is unboxed for putBoolean, so a null Boolean throws NullPointerException here and
     * in every other setter.
     */
    public static void setFirstStart(Context cxt, Boolean value) {
        SharedPreferences settings = cxt.getSharedPreferences(PREFS_FILE, 0);
        SharedPreferencesCompat.apply(settings.edit().putBoolean("first_start", value));
    }


    // 是否接受通知消息
    public static boolean getReceiveNotification(Context cxt) {
        SharedPreferences settings = cxt.getSharedPreferences(PREFS_FILE, 0);
        return settings.getBoolean("receive_notification", true);
    }

    public static void setReceiveNotificationt(Context cxt, Boolean value) {
        SharedPreferences settings = cxt.getSharedPreferences(PREFS_FILE, 0);
        SharedPreferencesCompat.apply(settings.edit().putBoolean("receive_notification", value));
    }


    // 设置通知消息提示状态
    public static boolean getMessageDetails(Context cxt) {
        SharedPreferences settings = cxt.getSharedPreferences(PREFS_FILE, 0);
        return settings.getBoolean("message_details", true);
    }

    public static void setMessageDetails(Context cxt, Boolean value) {
        SharedPreferences settings = cxt.getSharedPreferences(PREFS_FILE, 0);
        SharedPreferencesCompat.apply(settings.edit().putBoolean("message_details", value));
    }


    // 设置消息免打扰开关
    public static boolean getDisturbanceSwitch(Context cxt) {
        SharedPreferences settings = cxt.getSharedPreferences(PREFS_FILE, 0);
        // Unlike the other flags, this one defaults to false, so the switch reads as off until it
        // is set.
        return settings.getBoolean("disturbance_switch", false);
    }

    public static void setDisturbanceSwitch(Context cxt, Boolean value) {
        SharedPreferences settings = cxt.getSharedPreferences(PREFS_FILE, 0);
        SharedPreferencesCompat.apply(settings.edit().putBoolean("disturbance_switch", value));
    }



    // 用户是否已退出
    public static boolean getIsQuit(Context cxt) {
        SharedPreferences settings = cxt.getSharedPreferences(PREFS_FILE, 0);
        // Defaults to true, so with no stored value the user counts as having quit.
        return settings.getBoolean("isQuit", true);
    }

    public static void setIsQuit(Context cxt, Boolean value) {
        SharedPreferences settings = cxt.getSharedPreferences(PREFS_FILE, 0);
        SharedPreferencesCompat.apply(settings.edit().putBoolean("isQuit", value));
    }


    // 清空设置，恢复各项默认值
    public static void clearSetting(Context cxt) {
        // Keys are overwritten, not removed, and each value matches its getter's default, so
        // afterwards the getters return what they would on an empty file; each setter writes one
        // independent key, so the order does not matter.
        setDisturbanceSwitch(cxt, false);
        setMessageDetails(cxt, true);
        setReceiveNotificationt(cxt, true);
        setFirstStart(cxt, true);
        setIsQuit(cxt, true);
    }

}
