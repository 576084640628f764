/*
 * Shared integer error codes and a mutable static AUTO_EXIT_ROOM flag.
 */
package com.selvolin.cijian.live.match.other;

public class DemoConstants {

    public static final int DEMO_ERROR_BASE = -99999999;
    public static final int DEMO_ERROR_NULL_POINTER = -99999998;

    public static Boolean AUTO_EXIT_ROOM = false;

}
