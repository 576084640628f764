/*
 * Reports the platform API level as a string, the device model, and the total physical memory read
 * from /proc/meminfo.
 */
package com.selvolin.cijian.live.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DeviceUtil {

    public static String getSDKVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 读取/proc/meminfo中的MemTotal，读不到时返回0。
     */
    public static long getPhysicalMemoryKBs() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Strips every non-digit, so the line "MemTotal:   3885904 kB" gives 3885904.
                    // A missing line, a read error or an unparsable number gives 0.
                    return Long.parseLong(line.replaceAll("\\D+", ""));
                }
            }
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
        return 0;
    }
}
