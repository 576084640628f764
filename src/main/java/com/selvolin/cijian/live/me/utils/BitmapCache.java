package com.selvolin.cijian.live.me.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 两级图片缓存：所有实例共用的内存LruCache，其后是SD卡（SDCardUtils）。
 * 新建的实例也能取到以前存过的图片。
 */
public class BitmapCache implements ImageLoader.ImageCache {

	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	@Override
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = sCache.get(url);
		if (bitmap == null) {
			bitmap = SDCardUtils.readImage(url);
			if (bitmap != null) {
				sCache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		sCache.put(url, bitmap);
		SDCardUtils.saveImage(url, bitmap);
	}
}
