// Stand-in for the Tencent AV SDK's AVVideoCtrl (not served): the camera is an on/off state, no video is captured or drawn.
package com.tencent.av.sdk;

public class AVVideoCtrl {
    private boolean mCameraEnabled = false;

    /** Turns the camera on or off; fails when it is already in that state. */
    public int enableCamera(boolean enable) {
        if (mCameraEnabled == enable) {
            return AVError.AV_ERR_STATE;
        }
        mCameraEnabled = enable;
        return AVError.AV_OK;
    }

    public boolean isCameraEnabled() {
        return mCameraEnabled;
    }
}
