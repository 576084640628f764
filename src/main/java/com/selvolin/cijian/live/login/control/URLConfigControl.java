/*
 * Holds the app's URL configuration in a singleton created on first use. A JSON copy is kept in
 * the "diandian" shared preferences under "urlConfig". config fetches the configuration from the
 * server with Volley, and setURL_main_config with a context stores it in memory and on disk.
 * getURLConfigSharedPreferences reloads the disk copy into memory, and
 * checkURLConfigSharePreferences uses these to run a callback once a config is available. The
 * static add helpers turn a finished request URL into its signed form through AESEncoder,
 * optionally followed by the current user's id.
 */
package com.selvolin.cijian.live.login.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvolin.cijian.live.entity.URL_main_config;
import com.selvolin.cijian.live.im.utils.VolleyUtils;
import com.selvolin.cijian.live.login.utils.AESEncoder;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;
import com.selvolin.cijian.live.me.control.MeControl;
import com.selvolin.cijian.live.utils.Utilities;
import com.google.gson.Gson;
import com.selvolin.cijian.live.utils.gson.GsonRequest;

public class URLConfigControl{
    private URL_main_config url_main_config;
    /**
     * Created by the first getInstance call; the same object then serves every caller.
     */
    public static URLConfigControl instance = null;
    Gson gson;

    private boolean success = false;
    public static URLConfigControl getInstance() {
        if (instance == null) {
            instance = new URLConfigControl();
        }

        return instance;
    }

    /**
     * A successful fetch is stored in memory and saved through the application context; errors are
     * ignored and leave the current config as it was.
     */
    public void config(Context context,RequestQueue requestQueue){
        config(requestQueue, new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                url_main_config = (URL_main_config) response;
                setURL_main_config(url_main_config,Utilities.getApplicationContext());
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    /**
     * Fetches from a fixed endpoint with no signature; the reply is parsed as URL_main_config.
     */
    public void config(RequestQueue requestQueue, final SimpleRequestListener requestListener) {

        String url = "http://api.liveapp.example/tunshu/config/get_config.php";

        GsonRequest<URL_main_config> gsonRequest = new GsonRequest<URL_main_config>(url, URL_main_config.class,
                requestListener, requestListener);

        requestQueue.add(gsonRequest);

    }
    /**
     * Uses AESEncoder.getAESEncodeStrWithClearString, a different encoder call from the one in
     * addSignWithUrl.
     */
    public static String addSignWithSocket(String url){
        return AESEncoder.getAESEncodeStrWithClearString(url);
    }

    public static String addSignWithUrl(String url) {
        return AESEncoder.getAESEncodeStrWithString(url);

    }
    
    /**
     * Appends the id without signing and starts it with "&", so the URL should already have a
     * query: "…?a=1" with user 7 gives "…?a=1&ownuid=7". A profile must be loaded in MeControl.
     */
    public static String addOwnUidWithUrl(String url) {
        return url + "&ownuid=" + MeControl.getInstance().getMe_detailInfo().getUser_id();

    }

    /**
     * The id is appended after signing, so it stays outside the signed string.
     */
    public static String addSignAndOwnUidWithUrl(String url){
        return addSignWithUrl(url) + "&ownuid=" + MeControl.getInstance().getMe_detailInfo().getUser_id();
    }


    /**
     * Callback run once a config is available.
     */
    public interface OnBackCheckURLConfig {

        public void todo();

    }

    public URL_main_config getUrl_main_config() {
        return url_main_config;
    }

    /**
     * Sets the config in memory only; nothing is saved.
     */
    public void setURL_main_config(URL_main_config url_main_config) {
        this.url_main_config = url_main_config;
    }
    /**
     * Also saves a JSON copy, so later launches can reload it through
     * getURLConfigSharedPreferences.
     */
    public void setURL_main_config(URL_main_config url_main_config,Context context) {
        this.url_main_config = url_main_config;
        Gson gson = new Gson();
        Log.v("json",gson.toJson(url_main_config));
        saveURLConfigToSharedPreferences(gson.toJson(url_main_config),context);
    }

    public void saveURLConfigToSharedPreferences(String json,Context context) {
        SharedPreferences mySharedPreferences =context.getSharedPreferences("diandian", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("urlConfig", json);
        // commit writes to disk synchronously before returning.
        editor.commit();
        Log.v("SharedPreferences","数据成功写入SharedPreferences！");
    }
    /**
     * Returns true and replaces the in-memory config when saved JSON exists; a missing or empty
     * value returns false and leaves the in-memory config unchanged.
     */
    public boolean getURLConfigSharedPreferences() {
        boolean isCached;
        String json = Utilities.getApplicationContext().getSharedPreferences("diandian", Context.MODE_PRIVATE).getString("urlConfig", "");

        if(json.equals("")){
            isCached = false;
        }else{
            Gson gson = new Gson();
            setURL_main_config(gson.fromJson(json, URL_main_config.class));
            isCached = true;
        }
        return isCached;

    }

    /**
     * Runs todo once the config is cached. When it is not and fetching it fails, todo does not run
     * and the error goes to errorListener.
     */
    public void checkURLConfigSharePreferences(final OnBackCheckURLConfig onBackCheckURLConfig, final Response.ErrorListener errorListener) {

        // A saved copy is used as it is, with no refetch; a newer config arrives only through
        // config, which WelcomeActivity calls at startup.
        if (getURLConfigSharedPreferences()) {

            onBackCheckURLConfig.todo();

        } else {

            // Fetches on the shared queue from VolleyUtils, not on a queue from the caller.
            config(VolleyUtils.getQueue(Utilities.getApplicationContext()), new SimpleRequestListener() {
                @Override
                public void onResponse(Object response) {
                    url_main_config = (URL_main_config) response;
                    setURL_main_config(url_main_config,Utilities.getApplicationContext());
                    onBackCheckURLConfig.todo();
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    errorListener.onErrorResponse(volleyError);
                }
            });

        }


    }


}
