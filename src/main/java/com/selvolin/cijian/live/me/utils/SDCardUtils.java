/*
 * Keeps images as files in an images folder on external storage, one file per URL named after its
 * last path segment. It offers saving, reading, a total size and deletion. Saving and reading
 * catch their failures: a failed save returns false and a failed read returns null.
 */
package com.selvolin.cijian.live.me.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片的本地缓存：外部存储的images文件夹，文件名取URL的最后一段。
 */
public class SDCardUtils {

	/**
	 * Resolved once, when the class loads.
	 */
	public static final String IMAGE_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "images";

	/**
	 * 根据URL保存图片到SD卡
	 */
	public static boolean saveImage(String url, Bitmap bitmap) {
		boolean isSuccess = true;
		FileOutputStream out = null;
		try {
			File dir = new File(IMAGE_DIR);
			// Creates the folder on the first save.
			if (!dir.exists())
				dir.mkdirs();
			out = new FileOutputStream(new File(IMAGE_DIR, getFileName(url)));
			// JPEG at quality 100, so any transparency is not kept.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return isSuccess;
	}

	/** 读取本地图片，没有时返回null */
	public static Bitmap readImage(String url) {
		try {
			File file = new File(IMAGE_DIR, getFileName(url));
			if (file.exists()) {
				return BitmapFactory.decodeFile(file.getAbsolutePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 缓存文件夹的总字节数 */
	public static long readFileLength() {
		long length = 0;
		File[] files = new File(IMAGE_DIR).listFiles();
		// listFiles returns null when the folder does not exist, giving 0; only files directly
		// inside the folder are counted.
		if (files != null) {
			for (File file : files) {
				length += file.length();
			}
		}
		return length;
	}

	/** 清除全部缓存图片 */
	public static void clearSD() {
		File[] files = new File(IMAGE_DIR).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/** 删除一张缓存图片 */
	public static void removeImageFromSD(String url) {
		new File(IMAGE_DIR, getFileName(url)).delete();
	}

	private static String getFileName(String url) {
		// Takes the text after the last slash, e.g. a/b/c.jpg gives c.jpg. A URL without a slash
		// is used whole, and URLs ending in the same segment share one file.
		return url.substring(url.lastIndexOf("/") + 1);
	}
}
