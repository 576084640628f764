// Stand-in for the Tencent AV SDK's AVContext (not served): start / stop and room enter / exit answer
// through their callbacks on the main thread; an empty identifier or signature fails; no video is drawn.
package com.tencent.av.sdk;

import android.os.Handler;
import android.os.Looper;

public class AVContext {

    /** What the context is started with. */
    public static class StartParam {
        public String sdkAppId;
        public String accountType;
        public String identifier;
        public String userSig;
        public boolean testEnv;
    }

    public interface StartContextCompleteCallback {
        void onComplete(int result);
    }

    public interface StopContextCompleteCallback {
        void onComplete();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final StartParam mParam;
    private final AVAudioCtrl mAudioCtrl = new AVAudioCtrl();
    private final AVVideoCtrl mVideoCtrl = new AVVideoCtrl();
    private boolean mStarted = false;
    private AVRoom mRoom;

    private AVContext(StartParam param) {
        mParam = param;
    }

    public static AVContext createContext(StartParam param) {
        return new AVContext(param);
    }

    public int startContext(final StartContextCompleteCallback callback) {
        final int result = isEmpty(mParam.identifier) || isEmpty(mParam.userSig)
                ? AVError.AV_ERR_INVALID_ARGUMENT : AVError.AV_OK;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mStarted = result == AVError.AV_OK;
                callback.onComplete(result);
            }
        });
        return AVError.AV_OK;
    }

    public void stopContext(final StopContextCompleteCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mStarted = false;
                mRoom = null;
                mVideoCtrl.enableCamera(false);
                callback.onComplete();
            }
        });
    }

    public int enterRoom(final AVRoom.EnterParam param, final AVRoom.Delegate delegate) {
        final int result = !mStarted ? AVError.AV_ERR_STATE
                : param.relationId == 0 ? AVError.AV_ERR_INVALID_ARGUMENT : AVError.AV_OK;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result == AVError.AV_OK) {
                    mRoom = new AVRoom(param.relationId, param.peerIdentifier);
                }
                delegate.onEnterRoomComplete(result);
            }
        });
        return AVError.AV_OK;
    }

    public int exitRoom(final AVRoom.Delegate delegate) {
        final int result = mRoom == null ? AVError.AV_ERR_STATE : AVError.AV_OK;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRoom = null;
                mVideoCtrl.enableCamera(false);
                delegate.onExitRoomComplete(result);
            }
        });
        return AVError.AV_OK;
    }

    public AVRoom getRoom() {
        return mRoom;
    }

    public String getIdentifier() {
        return mParam.identifier;
    }

    public AVAudioCtrl getAudioCtrl() {
        return mAudioCtrl;
    }

    public AVVideoCtrl getVideoCtrl() {
        return mVideoCtrl;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
