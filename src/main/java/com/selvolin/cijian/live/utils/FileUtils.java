/*
 * Makes sure a directory exists, returning true if it already did or was just created; a regular
 * file at the path gives false.
 */
package com.selvolin.cijian.live.utils;

import java.io.File;

public class FileUtils {

    public static boolean ensureDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
