/*
 * Builds the shared RequestQueue from the application context on first use. getLoader builds an
 * ImageLoader on that same queue, backed by VolleyCache. Both methods are synchronized, so
 * concurrent first calls create only one of each.
 */
package com.selvolin.cijian.live.im.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * 全应用共用一个Volley请求队列。
 */
public class VolleyUtils {

    private static RequestQueue sQueue;
    private static ImageLoader sLoader;

    public static synchronized RequestQueue getQueue(Context context) {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sQueue;
    }

    public static synchronized ImageLoader getLoader(Context context) {
        if (sLoader == null) {
            // Goes through getQueue, so the loader shares the app-wide queue; the lock is
            // re-entrant, so the nested synchronized call does not block.
            sLoader = new ImageLoader(getQueue(context), new VolleyCache());
        }
        return sLoader;
    }
}
