/*
 * Entry screen that sets no layout and only decides where to go. It restores any cached profile
 * into MeControl, sets up Umeng analytics and starts a fetch of the remote URL config. It then
 * opens PreLoadingActivity when a stored profile was found, or RegisterAndLoginActivity otherwise,
 * and finishes itself.
 */
package com.selvolin.cijian.live.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selvolin.cijian.live.entity.Me_detailInfo;
import com.selvolin.cijian.live.im.utils.VolleyUtils;
import com.selvolin.cijian.live.login.control.URLConfigControl;
import com.selvolin.cijian.live.me.control.MeControl;
import com.google.gson.Gson;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends Activity{
    private boolean isLoggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Must run before initEvents, which branches on isLoggedIn.
        isLoggedIn=checkLogin();

        initEvents();
    }
    protected void initEvents() {
        initUmeng();
        //获取所需要从远程服务器获取的配置信息
        URLConfigControl.getInstance().config(this, VolleyUtils.getQueue(this));
        if (isLoggedIn) {
            startActivity(new Intent(this, PreLoadingActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, RegisterAndLoginActivity.class));
            finish();
        }
    }

    public void initUmeng(){
        MobclickAgent.setDebugMode(false);

        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // Both switches turn on encryption of the analytics data.
        AnalyticsConfig.sEncrypt = true;
        MobclickAgent.enableEncrypt(true);
    }

    /**
     * Any non-empty stored JSON counts as logged in, and the parsed profile is placed in the
     * MeControl singleton for later screens; an empty string returns false and loads nothing.
     */
    public boolean checkLogin(){
        boolean isLoggedIn = false;
        String json = MeControl.getMeDetailInfoSharedPreferences(this);

        if(json.equals("")){
            isLoggedIn = false;
        }else{
            Gson gson = new Gson();
            MeControl.getInstance().setMe_detailInfo(gson.fromJson(json, Me_detailInfo.class));
            isLoggedIn = true;
        }
        return isLoggedIn;
    }

}
