/*
 * Reports external storage as writable only when its state is MEDIA_MOUNTED;
 * MEDIA_MOUNTED_READ_ONLY and every other state give false.
 */
package com.selvolin.cijian.live.utils;

import android.os.Environment;

public class SDCardUtils {

    // 判断SD卡是否可写
    public static boolean sdcardWriteable() {
        boolean writeable = false;

        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)
                && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            writeable = true;
        }
        return writeable;
    }
}
