/*
 * Holds process-wide values: a fixed debug flag, host, port and path strings, plus mutable static
 * fields (core count, process name, two flags) that any code in the process can overwrite at run
 * time.
 */
package com.selvolin.cijian.live.utils;

public class CommonConstants {

    public static final boolean IS_DEBUG = true;

    public static final String HTTP_URL_PREFIXTEST = "http://api.sample-app.example";

    /**
     * cpu core number
     */
    public static int CPU_CORES = 2;

    /**
     * process
     */
    public static String PROCESS_NAME = "(unknown)";

    public static final int WEB_MATCH_PORT = 9000;

    public static final String WEB_MATCH_PATH = "match.sample-app.example";

    /**
     * 当前是否还有未传递到系统的全局Toast请求
     */
    public static boolean hasToastInGlobal = false;

    /**
     * 正在读入large image
     */
    public static boolean readingImage = false;

}
