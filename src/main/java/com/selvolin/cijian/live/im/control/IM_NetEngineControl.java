/*
 * Builds signed GET requests for user details, friend deletion, call records and match totals, and
 * adds them to a Volley queue. Every method follows the same order: it calls
 * getURLConfigSharedPreferences, joins a fixed host with an endpoint path read from the main URL
 * config, and appends query parameters that include the current user's token from MeControl. It
 * then passes the URL through URLConfigControl.addSignAndOwnUidWithUrl and queues a GsonRequest
 * typed to the expected response class. The class holds no state of its own, but each method needs
 * MeControl to already hold the signed-in user's details.
 */
package com.selvolin.cijian.live.im.control;

import android.net.Uri;

import com.android.volley.RequestQueue;
import com.selvolin.cijian.live.entity.responseFromUrl.BaseResponseResult;
import com.selvolin.cijian.live.entity.responseFromUrl.GetCallRecordResponseResult;
import com.selvolin.cijian.live.entity.responseFromUrl.GetMatchTotalInfoResponseResult;
import com.selvolin.cijian.live.entity.responseFromUrl.MeResponseResult;
import com.selvolin.cijian.live.entity.responseFromUrl.UserResponseResult;
import com.selvolin.cijian.live.im.ConversationLogActivity;
import com.selvolin.cijian.live.login.control.URLConfigControl;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;
import com.selvolin.cijian.live.me.control.MeControl;
import com.selvolin.cijian.live.utils.gson.GsonRequest;

public class IM_NetEngineControl {

    /**
     * 请求用户详细资料
     */
    public static void requestDetailInfo(RequestQueue queue, String user_Id, SimpleRequestListener requestListener) {
        // Called before getUrl_main_config is read, as in every method here; its return value is
        // discarded.
        URLConfigControl.getInstance().getURLConfigSharedPreferences();
        String urlString = "https://api.live-app.example" + URLConfigControl.getInstance().getUrl_main_config().getQueryurl().getUser().getGet_userinfo();
        Uri.Builder builder = Uri.parse(urlString).buildUpon();
        builder.appendQueryParameter("user_id", user_Id);
        builder.appendQueryParameter("token", MeControl.getInstance().getMe_detailInfo().getToken());
        Uri uri = builder.build();
        // Signing runs only after every query parameter has been appended, so
        // addSignAndOwnUidWithUrl works on the complete query; a parameter added after this line
        // would not be part of what that call processed.
        urlString = URLConfigControl.addSignAndOwnUidWithUrl(uri.toString());
        // The same SimpleRequestListener is passed as both the success and the error listener, so
        // it receives either the parsed UserResponseResult or the failure.
        GsonRequest<UserResponseResult> request = new GsonRequest<UserResponseResult>(urlString, UserResponseResult.class, requestListener, requestListener);
        queue.add(request);
    }

    /**
     * 删除好友
     */
    public static void deleteFriendWithUserId(RequestQueue queue, String user_Id, SimpleRequestListener requestListener) {
        URLConfigControl.getInstance().getURLConfigSharedPreferences();
        String urlString = "https://api.live-app.example" + URLConfigControl.getInstance().getUrl_main_config().getQueryurl().getFriend().getDelete_friend();
        Uri.Builder builder = Uri.parse(urlString).buildUpon();
        // Deletion names both sides of the friendship, with the signed-in user as from_uid and the
        // target as to_uid, rather than a single user_id.
        builder.appendQueryParameter("from_uid", MeControl.getInstance().getMe_detailInfo().getUser_id());
        builder.appendQueryParameter("to_uid", user_Id);
        builder.appendQueryParameter("token", MeControl.getInstance().getMe_detailInfo().getToken());
        Uri uri = builder.build();
        urlString = URLConfigControl.addSignAndOwnUidWithUrl(uri.toString());
        GsonRequest<MeResponseResult> request = new GsonRequest<MeResponseResult>(urlString, MeResponseResult.class, requestListener, requestListener);
        queue.add(request);
    }

    /**
     * 获取随机聊天记录
     */
    public static void getMatchCallRecord(RequestQueue queue, ConversationLogActivity requestListener) {
        URLConfigControl.getInstance().getURLConfigSharedPreferences();
        String urlString = "https://api.live-app.example" + URLConfigControl.getInstance().getUrl_main_config().getQueryurl().getUser().getGet_call_record();
        Uri.Builder builder = Uri.parse(urlString).buildUpon();
        builder.appendQueryParameter("user_id", MeControl.getInstance().getMe_detailInfo().getUser_id());
        builder.appendQueryParameter("token", MeControl.getInstance().getMe_detailInfo().getToken());
        Uri uri = builder.build();
        urlString = URLConfigControl.addSignAndOwnUidWithUrl(uri.toString());

        // The activity itself is passed as both listeners, so ConversationLogActivity receives the
        // parsed GetCallRecordResponseResult or the error directly.
        GsonRequest<GetCallRecordResponseResult> request = new GsonRequest<GetCallRecordResponseResult>(urlString, GetCallRecordResponseResult.class, requestListener, requestListener);
        queue.add(request);
    }


    /**
     * 删除聊天记录
     */
    public static void deleteMatchCallRecord(RequestQueue queue, SimpleRequestListener requestListener) {
        URLConfigControl.getInstance().getURLConfigSharedPreferences();
        String urlString = "https://api.live-app.example" + URLConfigControl.getInstance().getUrl_main_config().getQueryurl().getUser().getDelete_call_record();
        Uri.Builder builder = Uri.parse(urlString).buildUpon();
        builder.appendQueryParameter("user_id", MeControl.getInstance().getMe_detailInfo().getUser_id());
        builder.appendQueryParameter("token", MeControl.getInstance().getMe_detailInfo().getToken());
        Uri uri = builder.build();
        urlString = URLConfigControl.addSignAndOwnUidWithUrl(uri.toString());

        // The reply is parsed only as BaseResponseResult, so callers get the common response
        // fields and no record data.
        GsonRequest<BaseResponseResult> request = new GsonRequest<BaseResponseResult>(urlString, BaseResponseResult.class, requestListener, requestListener);
        queue.add(request);
    }


    /**
     * 获取概括信息
     */
    public static void getMatchTotalInfo(RequestQueue queue, SimpleRequestListener requestListener) {
        URLConfigControl.getInstance().getURLConfigSharedPreferences();
        String urlString = "https://api.live-app.example" + URLConfigControl.getInstance().getUrl_main_config().getQueryurl().getUser().getGet_match_total_info();
        Uri.Builder builder = Uri.parse(urlString).buildUpon();
        builder.appendQueryParameter("user_id", MeControl.getInstance().getMe_detailInfo().getUser_id());
        builder.appendQueryParameter("token", MeControl.getInstance().getMe_detailInfo().getToken());
        Uri uri = builder.build();
        urlString = URLConfigControl.addSignAndOwnUidWithUrl(uri.toString());

        // Success delivers a GetMatchTotalInfoResponseResult to the listener, and a failure goes
        // to the same listener.
        GsonRequest<GetMatchTotalInfoResponseResult> request = new GsonRequest<GetMatchTotalInfoResponseResult>(urlString, GetMatchTotalInfoResponseResult.class, requestListener, requestListener);
        queue.add(request);
    }
}
