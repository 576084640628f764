/*
 * Scales bitmaps to a given size with filtering and encodes bitmaps into byte arrays at quality
 * 100.
 */
package com.selvolin.cijian.live.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * 缩放到指定宽高；recycle为true时回收原图。
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, boolean recycle, int width, int height) {
        Bitmap zoomed = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap can return the same bitmap when the size is unchanged; recycling it
        // then would recycle the result.
        if (recycle && zoomed != bitmap) {
            bitmap.recycle();
        }
        return zoomed;
    }

    /**
     * 按给定格式压缩成字节数组（质量100）。
     */
    public static byte[] compressToBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }
}
