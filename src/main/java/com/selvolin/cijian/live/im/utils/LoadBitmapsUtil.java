/*
 * One instance per ListView, held in a weak map so it is dropped with its list. loadBitmaps first
 * records which URL the view now wants. It then fills the view from memory or SD card, or shows
 * the default portrait and queues a Volley ImageRequest. The request's callback stores the result
 * in both caches and sets it only if the view still wants that URL.
 */
package com.selvolin.cijian.live.im.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.selvolin.cijian.live.R;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 列表行的图片加载：先取内存缓存(VolleyCache)，再取SD卡(SDCardUtils)，最后从网络下载。
 * 行被复用时，只有仍在等这张图的ImageView才会被设置（不占用控件的tag，调用者自己用它）。
 */
public class LoadBitmapsUtil {

    /**
     * Each instance creates its own VolleyCache, but VolleyCache shares one static LruCache, so
     * all lists share the same memory cache.
     */
    private static final Map<ListView, LoadBitmapsUtil> sInstances = new WeakHashMap<ListView, LoadBitmapsUtil>();

    private final Context mContext;
    private final VolleyCache mCache = new VolleyCache();
    /** 每个ImageView当前要显示的URL */
    private final Map<ImageView, String> mWanted = new WeakHashMap<ImageView, String>();

    private LoadBitmapsUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized because the static map is shared. The context is used only when a list gets its
     * first instance.
     */
    public static synchronized LoadBitmapsUtil getInstance(Context context, ListView listView) {
        LoadBitmapsUtil instance = sInstances.get(listView);
        if (instance == null) {
            instance = new LoadBitmapsUtil(context);
            sInstances.put(listView, instance);
        }
        return instance;
    }

    public void loadBitmaps(final ImageView imageView, final String url) {
        // Recorded before any early return, so an empty or null URL also stops an older pending
        // download from landing on this view.
        mWanted.put(imageView, url);
        if (url == null || url.length() == 0) {
            imageView.setImageResource(R.drawable.im_default_portrait);
            return;
        }
        Bitmap bitmap = mCache.getBitmap(url);
        if (bitmap == null) {
            bitmap = SDCardUtils.readImage(url);
            if (bitmap != null) {
                // A bitmap found on the SD card is copied into memory, so the next lookup skips
                // the file read.
                mCache.putBitmap(url, bitmap);
            }
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // The placeholder goes up before the request so a recycled row does not keep showing its
        // previous image.
        imageView.setImageResource(R.drawable.im_default_portrait);
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                mCache.putBitmap(url, response);
                SDCardUtils.saveImage(url, response);
                // Example: the view asked for A, then was reused for B. When A arrives, the view
                // now wants B, so A is cached but not shown.
                if (url.equals(mWanted.get(imageView))) {
                    imageView.setImageBitmap(response);
                }
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 保持默认头像
            }
        });
        // The queue is the app-wide one from VolleyUtils.
        VolleyUtils.getQueue(mContext).add(request);
    }
}
