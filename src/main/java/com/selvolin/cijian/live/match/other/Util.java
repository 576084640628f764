/*
 * Stores the login screen's identifier list, user-signature list and an appid/uid pair in one
 * private SharedPreferences file, and checks network connectivity. Each list is kept as a single
 * newline-joined string. getList splits a stored string back into a fresh ArrayList, and join
 * rebuilds the string. addIdentifier reads both lists, appends one item to each and writes both
 * back. Index i of the identifier list pairs with index i of the signature list because
 * addIdentifier always appends to both at once.
 */
package com.selvolin.cijian.live.match.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 音视频部分的公共方法：网络判断，以及登陆界面保存的identifier / 签名列表和appid / uid。
 */
public class Util {

    public static final String ACTION_START_CONTEXT_COMPLETE = "com.selvolin.cijian.live.ACTION_START_CONTEXT_COMPLETE";
    public static final String ACTION_CLOSE_CONTEXT_COMPLETE = "com.selvolin.cijian.live.ACTION_CLOSE_CONTEXT_COMPLETE";
    public static final String ACTION_ROOM_CREATE_COMPLETE = "com.selvolin.cijian.live.ACTION_ROOM_CREATE_COMPLETE";
    public static final String ACTION_CLOSE_ROOM_COMPLETE = "com.selvolin.cijian.live.ACTION_CLOSE_ROOM_COMPLETE";
    public static final String EXTRA_AV_ERROR_RESULT = "av_error_result";

    // 进房间时的权限位，-1为全部权限
    public static long auth_bits = -1;

    private static final String PREFS = "qavsdk_login";
    private static final String KEY_IDENTIFIERS = "identifier_list";
    private static final String KEY_USERSIGS = "usersig_list";
    private static final String KEY_APPID = "appid";
    private static final String KEY_UID = "uid";
    // 列表项之间的分隔符，identifier和签名里都不会出现
    private static final String SEPARATOR = "\n";

    /**
     * Returns false when the connectivity service is unavailable or there is no active network;
     * otherwise it reports whether that network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static ArrayList<String> getIdentifierList(Context context) {
        return getList(context, KEY_IDENTIFIERS);
    }

    public static ArrayList<String> getUserSigList(Context context) {
        return getList(context, KEY_USERSIGS);
    }

    // 新增一个identifier及其签名，两个列表保持同样的顺序
    public static void addIdentifier(Context context, String identifier, String userSig) {
        // Each call parses a new list from preferences, so appending to it changes nothing stored
        // until the edit below.
        ArrayList<String> identifiers = getIdentifierList(context);
        ArrayList<String> userSigs = getUserSigList(context);
        identifiers.add(identifier);
        userSigs.add(userSig);
        // Both keys go through one editor so they are written together; apply updates the
        // in-memory preferences at once and writes to disk in the background.
        getPrefs(context).edit()
                .putString(KEY_IDENTIFIERS, join(identifiers))
                .putString(KEY_USERSIGS, join(userSigs))
                .apply();
    }

    /**
     * The default is returned only while no appid has been saved through setAppidUid.
     */
    public static String getAppid(Context context, String defaultAppid) {
        return getPrefs(context).getString(KEY_APPID, defaultAppid);
    }

    public static String getUid(Context context, String defaultUid) {
        return getPrefs(context).getString(KEY_UID, defaultUid);
    }

    public static void setAppidUid(Context context, String appid, String uid) {
        getPrefs(context).edit().putString(KEY_APPID, appid).putString(KEY_UID, uid).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static ArrayList<String> getList(Context context, String key) {
        // A missing key reads as an empty string.
        String value = getPrefs(context).getString(key, "");
        ArrayList<String> list = new ArrayList<String>();
        // Without this check an empty string would split into one empty item, giving a list of
        // size one instead of an empty list.
        if (value.length() > 0) {
            list.addAll(Arrays.asList(value.split(SEPARATOR)));
        }
        return list;
    }

    private static String join(ArrayList<String> list) {
        StringBuilder builder = new StringBuilder();
        // The separator goes only between items, so ["a", "b"] becomes "a\nb" and a single item is
        // stored as it is.
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                builder.append(SEPARATOR);
            }
            builder.append(list.get(i));
        }
        return builder.toString();
    }
}
