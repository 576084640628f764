/*
 * Builds match-endpoint requests and adds them to a Volley RequestQueue, each typed by GsonRequest
 * with its own response class. Every method follows one path: load the URL config, join the fixed
 * host with the endpoint path read from that config, and append a user id, the token from
 * MeControl and method-specific query parameters. It then passes the URL through
 * addSignAndOwnUidWithUrl and queues the request. Only getRemainingLikeCount defers this work into
 * a config-check callback; the other three build and queue at once.
 */
package com.selvolin.cijian.live.match.control;

import android.net.Uri;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.selvolin.cijian.live.entity.responseFromUrl.GetPhoneMatchRecordResponseResult;
import com.selvolin.cijian.live.entity.responseFromUrl.GetPhotoMatchCardsResponseResult;
import com.selvolin.cijian.live.entity.responseFromUrl.OnlyStringResultResponseResult;
import com.selvolin.cijian.live.login.control.URLConfigControl;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;
import com.selvolin.cijian.live.me.control.MeControl;
import com.selvolin.cijian.live.utils.gson.GsonRequest;

public class Match_NetEngineControl {

    /**
     * userId comes from the caller rather than MeControl, gender is sent as given, and count is
     * fixed at 50.
     */
    public static void requestDetailInfo(RequestQueue requestQueue, String userId, String genderType,
            final SimpleRequestListener requestListener) {
        URLConfigControl.getInstance().getURLConfigSharedPreferences();
        String url =
                "https://api.sample.example" + URLConfigControl.getInstance().getUrl_main_config().getQueryurl().getMatch()
                        .getPhoto_match_get_cards();

        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("user_id", userId);
        builder.appendQueryParameter("gender", genderType);
        builder.appendQueryParameter("count", "50");
        builder.appendQueryParameter("token", MeControl.getInstance().getMe_detailInfo().getToken());
        Uri uri = builder.build();
        // The signed string replaces url, but uri keeps the unsigned form, so the log below prints
        // only the path, such as /match/cards, with no query or signature.
        url = URLConfigControl.addSignAndOwnUidWithUrl(uri.toString());
        Log.v("url--------", uri.getPath());

        // Request match cards from network
        GsonRequest<GetPhotoMatchCardsResponseResult> jsObjRequest = new GsonRequest<>(
                url, GetPhotoMatchCardsResponseResult.class, requestListener, requestListener);
        // One listener fills both listener arguments of GsonRequest; the queue runs the request
        // later and this method returns at once.
        requestQueue.add(jsObjRequest);
    }

    /**
     * requestQueue is final because the anonymous callback below captures it.
     */
    public static void getRemainingLikeCount(final RequestQueue requestQueue,
            final SimpleRequestListener requestListener) {

        URLConfigControl.getInstance().checkURLConfigSharePreferences(new URLConfigControl.OnBackCheckURLConfig() {
            @Override
            public void todo() {
                URLConfigControl.getInstance().getURLConfigSharedPreferences();
                String url =
                        "https://api.sample.example" + URLConfigControl.getInstance().getUrl_main_config().getQueryurl().getMatch()
                                .getGet_remaining_like_count();

                Uri.Builder builder = Uri.parse(url).buildUpon();
                builder.appendQueryParameter("user_id", MeControl.getInstance().getMe_detailInfo().getUser_id());
                builder.appendQueryParameter("token", MeControl.getInstance().getMe_detailInfo().getToken());
                Uri uri = builder.build();
                url = URLConfigControl.addSignAndOwnUidWithUrl(uri.toString());
                Log.v("url--------", uri.getPath());

                // Request remaining like count from network
                GsonRequest<OnlyStringResultResponseResult> jsObjRequest = new GsonRequest<>(
                        url, OnlyStringResultResponseResult.class, requestListener, requestListener);
                requestQueue.add(jsObjRequest);
            }
        }, requestListener);
    }

    /**
     * like_status and target_user_id are appended exactly as given, with no checking here.
     */
    public static void savePhotoMatchRecord(RequestQueue requestQueue, String target_user_id,
            String like_status, final SimpleRequestListener requestListener) {
        URLConfigControl.getInstance().getURLConfigSharedPreferences();
        String url =
                "https://api.sample.example" + URLConfigControl.getInstance().getUrl_main_config().getQueryurl().getMatch()
                        .getPhoto_match_record();

        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("user_id", MeControl.getInstance().getMe_detailInfo().getUser_id());
        builder.appendQueryParameter("target_user_id", target_user_id);
        builder.appendQueryParameter("like_status", like_status);
        builder.appendQueryParameter("token", MeControl.getInstance().getMe_detailInfo().getToken());
        Uri uri = builder.build();
        url = URLConfigControl.addSignAndOwnUidWithUrl(uri.toString());
        Log.v("url--------", uri.getPath());

        // Send match record to network
        GsonRequest<GetPhoneMatchRecordResponseResult> jsObjRequest = new GsonRequest<>(
                url, GetPhoneMatchRecordResponseResult.class, requestListener, requestListener);
        requestQueue.add(jsObjRequest);
    }

    /**
     * count arrives as a string and is sent as is, unlike the fixed 50 in requestDetailInfo.
     */
    public static void addLikeAvailable(RequestQueue requestQueue, String count,
            final SimpleRequestListener requestListener) {
        URLConfigControl.getInstance().getURLConfigSharedPreferences();
        String url =
                "https://api.sample.example" + URLConfigControl.getInstance().getUrl_main_config().getQueryurl().getMatch()
                        .getAdd_like_available();

        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("user_id", MeControl.getInstance().getMe_detailInfo().getUser_id());
        builder.appendQueryParameter("count", count);
        builder.appendQueryParameter("token", MeControl.getInstance().getMe_detailInfo().getToken());
        Uri uri = builder.build();
        url = URLConfigControl.addSignAndOwnUidWithUrl(uri.toString());
        Log.v("url--------", uri.getPath());

        // Add available likes over network
        GsonRequest<OnlyStringResultResponseResult> jsObjRequest = new GsonRequest<>(
                url, OnlyStringResultResponseResult.class, requestListener, requestListener);
        // The answer reaches requestListener typed as OnlyStringResultResponseResult, after this
        // method has returned.
        requestQueue.add(jsObjRequest);
    }
}
