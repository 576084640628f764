// Stand-in for the Tencent AV SDK (com.tencent.av.sdk, not served): result codes of the stand-in's calls.
package com.tencent.av.sdk;

public class AVError {
    public static final int AV_OK = 0;
    /** An empty identifier or signature, or a room id of 0. */
    public static final int AV_ERR_INVALID_ARGUMENT = 1004;
    /** The context is not started, or already in the asked state. */
    public static final int AV_ERR_STATE = 1003;
}
