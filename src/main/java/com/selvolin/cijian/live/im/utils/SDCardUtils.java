/*
 * Saves and loads JPEG bitmaps in an "images" directory on external storage. The file name is the
 * part of the given name after its last slash, so a URL and its bare file name map to the same
 * file.
 */
package com.selvolin.cijian.live.im.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class SDCardUtils {

	/**
	 * Computed once, when the class loads.
	 */
	public static final String IMAGE_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "images";

	/**
	 * 根据URL保存图片到SD卡
	 */
	public static boolean saveImage(String filename, Bitmap bitmap) {
		boolean isSuccess = true;
		try {

			File dir = new File(IMAGE_DIR);
			// mkdir creates only the last directory level.
			if (!dir.exists())
				dir.mkdir();
			File file = new File(IMAGE_DIR, getFileName(filename));
			// An existing file is left untouched and still counts as success.
			if (!file.exists()) {
				try (FileOutputStream out = new FileOutputStream(file)) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				}
			}

		} catch (Exception e) {
			// Any exception, including a null filename, returns false.
			isSuccess = false;
			e.printStackTrace();
		}
		return isSuccess;
	}

	/** 读取本地图片 */
	public static Bitmap readImage(String filename) {

		try {

			File file = new File(IMAGE_DIR, getFileName(filename));
			if (file.exists()) {
				return BitmapFactory.decodeFile(file.getAbsolutePath());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the file is missing or cannot be read.
		return null;
	}

	/**
	 * 获得文件名
	 */
	public static String getFileName(String filename) {

		return filename.substring(filename.lastIndexOf("/") + 1);
	}
}
