/*
 * Resolves and creates storage directories. Shared ones live under the external root as
 * dotools/<application name>/<path>, optionally extended by a usage name and the four-character
 * process tag from ProcessUtils. Cache ones sit under the app's own internal or external cache dir
 * as <usage>/<process tag>. Directories built here pass through FileUtils.ensureDirectory before
 * being returned, while getFilesDir and getPandoraDir rely on the platform calls, and the external
 * root is fixed once at class load.
 */
package com.selvolin.cijian.live.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用路径管理类
 */
@SuppressWarnings("JavaDoc")
public class PathManager {

    /**
     * 全局外部根目录
     */
    private static final File EXTERNAL_ROOT;

    /**
     * 全局私有根目录
     */
    private static final File DOTOOLS_ROOT;
    static {
        File root = Environment.getExternalStorageDirectory();
        // When the reported storage path lies under the multi-user emulated prefix, the
        // EXTERNAL_STORAGE variable is used instead; e.g. "/storage/emulated/0" with no
        // EMULATED_STORAGE_TARGET set matches the "/storage/emulated" default and is replaced.
        String multiUserPrefix = System.getenv("EMULATED_STORAGE_TARGET");
        if (multiUserPrefix == null || multiUserPrefix.length() == 0)
            multiUserPrefix = "/storage/emulated";
        if (root.getPath().startsWith(multiUserPrefix)) {
            root = new File(System.getenv("EXTERNAL_STORAGE"));
        }
        EXTERNAL_ROOT = root;
        DOTOOLS_ROOT = new File(EXTERNAL_ROOT, "dotools");
    }

    /**
     * 当前app在全局私有目录中的跟路径
     */
    private static File THIS_APP_ROOT = null;

    private static File getDirImpl(final String path, final String usage, boolean internal, boolean seperateForProcess) {
        // Computed on the first call and then reused, so the application name is read only once.
        if (THIS_APP_ROOT == null) {
            THIS_APP_ROOT = new File(DOTOOLS_ROOT, Utilities.getApplicationName());
        }
        File result = new File(THIS_APP_ROOT, path);
        // The usage is trimmed, and a blank one adds no level, so " img " gives <root>/<path>/img
        // while null or "  " gives <root>/<path>.
        if (usage != null) {
            String tmpUsage = usage.trim();
            if (tmpUsage.length() > 0) {
                result = new File(result, tmpUsage);
            }
        }
        // Adds a per-process level so that processes sharing this tree each get their own
        // directory.
        if (seperateForProcess) {
            result = new File(result, ProcessUtils.getProcessTag());
        }
        FileUtils.ensureDirectory(result.getPath());
        return result;
    }

    /**
     * 获取本应用的内部存储缓存路径
     */
    public static File getCacheDir(final String usage) {
        final File usageDir = new File(Utilities.getApplicationContext().getCacheDir(), usage);
        // Each process gets its own subfolder, <cache>/<usage>/<tag>, created if missing.
        final File processDir = new File(usageDir, ProcessUtils.getProcessTag());
        FileUtils.ensureDirectory(processDir.getPath());
        return processDir;
    }

    /**
     * 获取本应用的外部存储缓存路径
     */
    public static File getExternalCacheDir(final String usage) {
        final File usageDir = new File(Utilities.getApplicationContext().getExternalCacheDir(), usage);
        final File processDir = new File(usageDir, ProcessUtils.getProcessTag());
        FileUtils.ensureDirectory(processDir.getPath());
        return processDir;
    }

    /**
     * 获取全局日志文件路径
     */
    public static File getLogDir() {
        return getDirImpl(".log", null, false, false);
    }
    
    /**
     * 获取下载目录
     */
    public static File getDownloadDir() {
        return getDirImpl("download", null, false, false);
    }

    /**
     * 获取壁纸路径
     */
    public static File getWallpaperDir() {
        return getDirImpl("wallpaper", null, false, false);
    }

    /**
     * 外部存储的文件目录
     */
    public static File getExternalFilesDir() {
        return getDirImpl("file", null, false, false);
    }

    /**
     * 内部存储的文件目录
     */
    public static File getFilesDir() {
        return Utilities.getApplicationContext().getFilesDir();
    }

    /**
     * Pandora检索的外部数据目录
     */
    public static File getExternalPandoraDir() {
        return getDirImpl("pandora", null, false, false);
    }

    /**
     * Pandora检索的内部数据目录
     */
    public static File getPandoraDir() {
        return Utilities.getApplicationContext().getDir("pandora", Context.MODE_PRIVATE);
    }
}
