/*
 * Bitmap memory cache keyed by URL. It is used both by LoadBitmapsUtil and by the ImageLoader that
 * VolleyUtils builds.
 */
package com.selvolin.cijian.live.im.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 内存图片缓存；所有实例共用一个LruCache。
 */
public class VolleyCache implements ImageLoader.ImageCache {

    /**
     * Capacity is counted in bytes, 8*1024*1024 = 8,388,608. sizeOf gives each bitmap's byte
     * count; a 100x100 ARGB_8888 bitmap counts 40,000. Least-recently-used entries are evicted
     * once the total passes the limit.
     */
    private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    @Override
    public Bitmap getBitmap(String url) {
        return sCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        sCache.put(url, bitmap);
    }
}
