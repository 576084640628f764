// Stand-in for the Tencent AV SDK's AVAudioCtrl (not served): the audio service only keeps its on/off state.
package com.tencent.av.sdk;

public class AVAudioCtrl {
    private boolean mTraeStarted = false;

    public void startTRAEService() {
        mTraeStarted = true;
    }

    public void stopTRAEService() {
        mTraeStarted = false;
    }

    public boolean isTRAEServiceStarted() {
        return mTraeStarted;
    }
}
