/*
 * Keeps the list of match-card users in the private "diandian" SharedPreferences file as one JSON
 * string under the key UserDetailInfosOfMatchCard. Saving writes that string, reading parses it
 * back with Gson, and clearing removes the key, so all three methods share that one file and key.
 */
package com.selvolin.cijian.live.match.control;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.selvolin.cijian.live.entity.User_detailInfo;
import com.selvolin.cijian.live.entity.User_detailInfos;
import com.selvolin.cijian.live.utils.Utilities;
import com.google.gson.Gson;

import java.util.List;

public class MatchControl {

    public static void saveToSharedPreferences(List<User_detailInfo> array_user_detailInfos, Context context) {

        // The list is wrapped first so the stored JSON is an object holding it, the same shape the
        // reader parses with User_detailInfos.class.
        User_detailInfos user_detailInfos = new User_detailInfos();
        user_detailInfos.setUser_detailInfos(array_user_detailInfos);
        // 用gson去转化
        Gson gson = new Gson();

        SharedPreferences mySharedPreferences = context.getSharedPreferences("diandian",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("UserDetailInfosOfMatchCard", gson.toJson(user_detailInfos));
        // 提交当前数据
        editor.commit();

        Log.v("SharedPreferences", "数据成功写入SharedPreferences！");

    }

    public static User_detailInfos getUserDetailInfosSharedPreferences(Context context) {

        Gson gson = new Gson();
        SharedPreferences mySharedPreferences = context.getSharedPreferences("diandian",
                Activity.MODE_PRIVATE);
        String value = mySharedPreferences.getString("UserDetailInfosOfMatchCard", "");//获取存入的数据

        // When nothing was saved or the key was cleared, value is the empty default and Gson
        // returns null, so callers get null here.
        User_detailInfos user_detailInfos = gson.fromJson(value, User_detailInfos.class);

        return user_detailInfos;
    }

    public static void clearUserDetailInfosSharePreferences() {

        // No Context parameter is taken; the context comes from Utilities instead.
        SharedPreferences mySharedPreferences = Utilities.getApplicationContext()
                .getSharedPreferences("diandian", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        //清除匹配卡片数据
        editor.remove("UserDetailInfosOfMatchCard");

        // 提交当前数据
        editor.commit();

        Log.v("SharedPreferences", "数据成功删除SharedPreferences！");

    }
}
