/*
 * Static helpers that build the account requests and add them to the caller's Volley queue:
 * captcha request and checks, registration, login, password reset and TX config. Each one joins
 * the server host with a path taken from URLConfigControl's URL_main_config and appends query
 * parameters. It then passes the full URL through URLConfigControl's signing and gives the request
 * the same SimpleRequestListener as both success and error listener. Calls wrapped in
 * checkURLConfigSharePreferences wait until a config is loaded or fetched, and a failed fetch goes
 * to the listener. registerWithAll, updatePasswordWhenForgetPassword and getTXConfig only reload
 * from shared preferences. They therefore depend on a config that is already saved or held in
 * memory.
 */
package com.selvolin.cijian.live.login.control;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.selvolin.cijian.live.entity.responseFromUrl.BaseResponseResult;
import com.selvolin.cijian.live.entity.responseFromUrl.GetTXConfigResponseResult;
import com.selvolin.cijian.live.entity.responseFromUrl.MeResponseResult;
import com.selvolin.cijian.live.login.utils.MyMultiPartRequest;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;
import com.selvolin.cijian.live.me.control.MeControl;
import com.selvolin.cijian.live.utils.ImageUtils;
import com.selvolin.cijian.live.utils.gson.GsonRequest;

public class Register_NetEngineControl {
    // 根据手机号码和类型获取验证码

    public static void requestCode(RequestQueue requestQueue, final String type, final String phone_number, final SimpleRequestListener requestListener) {

        URLConfigControl.getInstance().checkURLConfigSharePreferences(new URLConfigControl.OnBackCheckURLConfig() {
            @Override
            public void todo() {
                // Uses the http scheme; the register, login and reset-password calls use https.
                String url = "http://api.liveapp.example"+URLConfigControl.getInstance().getUrl_main_config().getQueryurl().getRegister().getGet_captcha();

                // appendQueryParameter encodes each value and adds it after anything already in
                // the configured path.
                Uri.Builder builder = Uri.parse(url).buildUpon();

                builder.appendQueryParameter("type", type);
                builder.appendQueryParameter("phone_number", phone_number);

                Uri uri = builder.build();

                // Signing takes the finished URL, so every parameter has to be appended before
                // this call.
                url = URLConfigControl.addSignWithUrl(uri.toString());

                // The response is parsed into BaseResponseResult and delivered to
                // requestListener.onResponse.
                GsonRequest<BaseResponseResult> gsonRequest = new GsonRequest(url, BaseResponseResult.class, requestListener, requestListener);

                requestQueue.add(gsonRequest);
            }
        }, requestListener);

    }

    // 注册界面，获取验证码 验证

    public static void verifyCodeWhenRegisterWithPhoneNum(RequestQueue requestQueue, final String phone_number, final String captcha, final SimpleRequestListener requestListener) {

        URLConfigControl.getInstance().checkURLConfigSharePreferences(new URLConfigControl.OnBackCheckURLConfig() {
            @Override
            public void todo() {
                String url = "http://api.liveapp.example"+URLConfigControl.getInstance().getUrl_main_config().getQueryurl().getRegister().getVerify_captcha_register();

                Uri.Builder builder = Uri.parse(url).buildUpon();

                builder.appendQueryParameter("phone_number", phone_number);
                builder.appendQueryParameter("captcha", captcha);

                Uri uri = builder.build();

                url = URLConfigControl.addSignWithUrl(uri.toString());

                GsonRequest<BaseResponseResult> gsonRequest = new GsonRequest(url, BaseResponseResult.class, requestListener,
                        requestListener);

                requestQueue.add(gsonRequest);
            }
        }, requestListener);

    }

    // 提交所有注册的信息，手机，密码，姓名，性别，生日、标签、地址、个性签名、头像

    public static void registerWithAll(RequestQueue requestQueue, String phoneNum, String password, String name,  String gender, String birthday, String location, String signature, String label, Bitmap bitmap, final SimpleRequestListener requestListener) {

        // Reloads the saved config into the singleton without any fetch; the result is ignored, so
        // when nothing is saved the config already in memory is used.
        URLConfigControl.getInstance().getURLConfigSharedPreferences();

        String url = "https://api.liveapp.example"+URLConfigControl.getInstance().getUrl_main_config().getQueryurl().getRegister().getRegister();

        Uri.Builder builder = Uri.parse(url).buildUpon();

        // Every field travels as a query parameter, including the password; account_type is always
        // "phone".
        builder.appendQueryParameter("account", phoneNum);
        builder.appendQueryParameter("password", password);
        builder.appendQueryParameter("account_type", "phone");
        builder.appendQueryParameter("name", name);
        builder.appendQueryParameter("gender", gender);
        builder.appendQueryParameter("birthday", birthday);
        builder.appendQueryParameter("location", location);
        builder.appendQueryParameter("signature", signature);
        builder.appendQueryParameter("label", label);
        Uri uri = builder.build();
        url = URLConfigControl.addSignWithUrl(uri.toString());

        // Logs the size in whole megabytes by integer division: 3,500,000 bytes / 1000 / 1000
        // gives "3M". The bitmap must not be null.
        Log.v("bitmapSize--------", bitmap.getByteCount()/1000/1000+"M");

        // The bitmap bytes from ImageUtils.Bitmap2Bytes go in a multipart part named "image", and
        // the reply is parsed as MeResponseResult.
        MyMultiPartRequest<MeResponseResult> multiPartRequest = new MyMultiPartRequest<>(url, MeResponseResult.class,
                requestListener,requestListener, "image", ImageUtils.Bitmap2Bytes(bitmap), null);

        requestQueue.add(multiPartRequest);

    }

    // 登录的时候 提交信息

    public static void loginWithPhoneAndPwd(RequestQueue requestQueue, final String phone_number, final String password, final SimpleRequestListener requestListener) {

        URLConfigControl.getInstance().checkURLConfigSharePreferences(new URLConfigControl.OnBackCheckURLConfig() {
            @Override
            public void todo() {
                // Reloads the saved config; after a fresh fetch in checkURLConfigSharePreferences,
                // this reads back the copy that was just saved.
                URLConfigControl.getInstance().getURLConfigSharedPreferences();

                String  url = "https://api.liveapp.example"+URLConfigControl.getInstance().getUrl_main_config().getQueryurl().getRegister().getLogin();

                Uri.Builder builder = Uri.parse(url).buildUpon();

                builder.appendQueryParameter("phone_number", phone_number);

                builder.appendQueryParameter("password", password);

                Uri uri = builder.build();

                url = URLConfigControl.addSignWithUrl(uri.toString());

                // A login reply is parsed as MeResponseResult.
                GsonRequest<MeResponseResult> gsonRequest = new GsonRequest(url, MeResponseResult.class, requestListener,
                        requestListener);

                requestQueue.add(gsonRequest);
            }
        }, requestListener);

    }

    // 忘记密码界面，验证手机号和验证码

    public static void validatePhoneAndCodeWhenForgetPassword(RequestQueue requestQueue, final String phone_number, final String captcha, final SimpleRequestListener requestListener) {

        URLConfigControl.getInstance().checkURLConfigSharePreferences(new URLConfigControl.OnBackCheckURLConfig() {
            @Override
            public void todo() {
                URLConfigControl.getInstance().getURLConfigSharedPreferences();

                // Uses the reset-password captcha path, not the registration one used by
                // verifyCodeWhenRegisterWithPhoneNum.
                String url = "http://api.liveapp.example"+URLConfigControl.getInstance().getUrl_main_config().getQueryurl().getRegister().getVerify_captcha_reset();

                Uri.Builder builder = Uri.parse(url).buildUpon();

                builder.appendQueryParameter("phone_number", phone_number);
                builder.appendQueryParameter("captcha", captcha);

                Uri uri = builder.build();

                url = URLConfigControl.addSignWithUrl(uri.toString());

                GsonRequest<BaseResponseResult> gsonRequest = new GsonRequest(url, BaseResponseResult.class, requestListener,requestListener);

                requestQueue.add(gsonRequest);
            }
        }, requestListener);

    }

    // 忘记密码界面，修改密码

    public static void updatePasswordWhenForgetPassword(RequestQueue requestQueue, String phone_number, String password, final SimpleRequestListener requestListener) {

        // No fetch here, so a config must already be saved or in memory.
        URLConfigControl.getInstance().getURLConfigSharedPreferences();

        String url = "https://api.liveapp.example"+URLConfigControl.getInstance().getUrl_main_config().getQueryurl().getRegister().getReset_password();

        Uri.Builder builder = Uri.parse(url).buildUpon();

        builder.appendQueryParameter("phone_number", phone_number);
        builder.appendQueryParameter("password", password);

        Uri uri = builder.build();

        url = URLConfigControl.addSignWithUrl(uri.toString());

        GsonRequest<BaseResponseResult> gsonRequest = new GsonRequest(url, BaseResponseResult.class, requestListener,
                requestListener);

        requestQueue.add(gsonRequest);
    }

    /**
     * Requests the TX login config for the current user.
     */
    public static void getTXConfig(RequestQueue requestQueue, final SimpleRequestListener requestListener){
        URLConfigControl.getInstance().getURLConfigSharedPreferences();

        String url = "http://api.liveapp.example"+URLConfigControl.getInstance().getUrl_main_config().getQueryurl().getRegister().getTxlogin();

        Uri.Builder builder = Uri.parse(url).buildUpon();

        // When no profile is in memory, it is restored from shared preferences before user_id is
        // read.
        if(MeControl.getInstance().getMe_detailInfo()==null){
            MeControl.getMeDetailInfoSharedPreferencesToInstance();
        }

        builder.appendQueryParameter("user_id", MeControl.getInstance().getMe_detailInfo().getUser_id());


        Uri uri = builder.build();

        // Signs the URL and then appends "&ownuid=" with the user id outside the signed part:
        // signed string S and user 42 give "S&ownuid=42".
        url = URLConfigControl.addSignAndOwnUidWithUrl(uri.toString());



        Log.v("url--------", url);

        // The reply is parsed as GetTXConfigResponseResult.
        GsonRequest<GetTXConfigResponseResult> gsonRequest = new GsonRequest(url, GetTXConfigResponseResult.class, requestListener, requestListener);

        requestQueue.add(gsonRequest);
    }
}
