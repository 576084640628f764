/*
 * Looks an image up first in the inherited cache and then in the SDCardUtils files, copying a file
 * hit into the inherited cache; every store is written to both.
 */
package com.selvolin.cijian.live.me.utils;

import android.graphics.Bitmap;

import com.selvolin.cijian.live.im.utils.VolleyCache;

/**
 * 两级图片缓存：所有实例共用的内存缓存(VolleyCache)，其后是SD卡（SDCardUtils）。
 * 新建的实例也能取到以前存过的图片。
 */
public class BitmapCache extends VolleyCache {

	@Override
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = super.getBitmap(url);
		if (bitmap == null) {
			bitmap = SDCardUtils.readImage(url);
			if (bitmap != null) {
				super.putBitmap(url, bitmap);
			}
		}
		return bitmap;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		super.putBitmap(url, bitmap);
		SDCardUtils.saveImage(url, bitmap);
	}
}
