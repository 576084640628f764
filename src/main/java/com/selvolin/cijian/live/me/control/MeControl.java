/*
 * Keeps the signed-in user's detail record in one lazily created shared instance. It also keeps
 * two copies of that record in step: a JSON string under one key in a private SharedPreferences
 * file, and a User_detailInfo row written through DemoContext. The two-argument setter stores the
 * record in memory first, then persists and mirrors it, so updateSQL reads the new record. The
 * static loaders parse the stored JSON back into the instance, and a record must be loaded or set
 * before anything reads getMe_detailInfo.
 */
package com.selvolin.cijian.live.me.control;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.selvolin.cijian.live.entity.Me_detailInfo;
import com.selvolin.cijian.live.entity.User_detailInfo;
import com.selvolin.cijian.live.im.other.DemoContext;
import com.selvolin.cijian.live.utils.Utilities;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MeControl {

    private Me_detailInfo me_detailInfo;
    /**
     * Created on the first getInstance call and shared by every caller, so the record stored here
     * is the one the request builders read user_id and token from.
     */
    public static MeControl instance=null;

    public static MeControl getInstance() {
        if (instance==null)
        {
            instance=new MeControl();
        }
        return instance;
    }

    public Me_detailInfo getMe_detailInfo() {
        return me_detailInfo;
    }

    public void setMe_detailInfo(Me_detailInfo me_detailInfo) {
        // An absent backimage list becomes an empty list so readers can iterate it without a null
        // check; a null record skips this and is stored as null.
        if (me_detailInfo!=null && me_detailInfo.getBackimage()==null)
        {
            me_detailInfo.setBackimage(new ArrayList<List<String>>());
        }
        this.me_detailInfo = me_detailInfo;
        Log.v("json", String.valueOf(me_detailInfo));
    }
    public void setMe_detailInfo(Me_detailInfo me_detailInfo,Context context) {
        setMe_detailInfo(me_detailInfo);
        Gson gson=new Gson();
        Log.v("json", gson.toJson(me_detailInfo));
        saveToSharedPreferences(gson.toJson(me_detailInfo),context);
        // Must run after the in-memory setter because it reads the stored field, so the record
        // passed in must be non-null.
        updateSQL();
    }

    public void saveToSharedPreferences(String json,Context context)
    {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(
                "diandian", Activity.MODE_PRIVATE);
       SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("MeDetailInfo", json);
        editor.commit();
        Log.v("SharedPreferences","数据成功写入SharedPreferences！");
    }
    public static String getMeDetailInfoSharedPreferences(Context context){
        SharedPreferences mySharedPreferences = context.getSharedPreferences(
                "diandian", Activity.MODE_PRIVATE);
        return mySharedPreferences.getString("MeDetailInfo", "");
    }
    public static void clearMeDetailInfoSharePreferences(Context context){
        SharedPreferences mySharedPreferences = context.getSharedPreferences(
                "diandian", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.remove("MeDetailInfo");
        editor.commit();
        Log.v("SharedPreferences","数据成功删除SharedPreferences！");
    }

    public static void getMeDetailInfoSharedPreferencesToInstance(Context context)
    {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(
                "diandian", Activity.MODE_PRIVATE);
        // With no saved entry the empty default reaches Gson, whose fromJson returns null for
        // empty input, so the instance's record becomes null.
        String json=mySharedPreferences.getString("MeDetailInfo","");
        Gson gson=new Gson();
        MeControl.getInstance().setMe_detailInfo(gson.fromJson(json,Me_detailInfo.class));
    }
    public void updateSQL() {

        User_detailInfo userInfos=new User_detailInfo();
        // Copies only the profile fields that User_detailInfo shares; the token and backimage list
        // are not carried over.
        userInfos.setUser_id(me_detailInfo.getUser_id());
        userInfos.setHeadimage_thumb(me_detailInfo.getHeadimage_thumb());
        userInfos.setBirthday(me_detailInfo.getBirthday());
        userInfos.setLocation(me_detailInfo.getLocation());
        userInfos.setName(me_detailInfo.getName());
        userInfos.setGender(me_detailInfo.getGender());
        userInfos.setSignature(me_detailInfo.getSignature());
        userInfos.setLabel(me_detailInfo.getLabel());
        // When DemoContext has no instance the mirror write is skipped, and only the preferences
        // copy is updated.
        if (DemoContext.getInstance()!=null) {
          DemoContext.getInstance().insertOrReplaceUserInfos(userInfos);
         }
    }

    public static void getMeDetailInfoSharedPreferencesToInstance() {
        // Same as the Context overload but reads through the application context from Utilities.
        SharedPreferences mySharedPreferences = Utilities.getApplicationContext().getSharedPreferences(
                "diandian", Activity.MODE_PRIVATE);
        String json=mySharedPreferences.getString("MeDetailInfo","");
        Gson gson=new Gson();
        MeControl.getInstance().setMe_detailInfo(gson.fromJson(json,Me_detailInfo.class));
    }
}
