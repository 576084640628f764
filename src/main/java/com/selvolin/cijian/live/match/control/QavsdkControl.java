/*
 * Holds the single AVContext and the flags that track its pending operations. The expected order
 * is startContext, then enterRoom/exitRoom and the camera calls, then stopContext. Every room and
 * camera method first checks mAVContext and fails with DEMO_ERROR_NULL_POINTER without it.
 * mAVContext is assigned as soon as a start begins and is cleared on a failed start or a finished
 * stop, so hasAVContext() is true while a start is still pending. Each asynchronous completion
 * goes out through sendResult as a broadcast from mContext.
 */
package com.selvolin.cijian.live.match.control;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selvolin.cijian.live.entity.TXConfig;
import com.selvolin.cijian.live.match.other.DemoConstants;
import com.selvolin.cijian.live.match.other.Util;
import com.selvolin.cijian.live.me.control.TXControl;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVError;
import com.tencent.av.sdk.AVRoom;

/**
 * 腾讯音视频SDK的控制类，整个应用共用一个（BaseApplication.getQavsdkControl()）。
 * 启动 / 关闭上下文、进入 / 退出房间都是异步的，结果以广播通知：
 * ACTION_START_CONTEXT_COMPLETE、ACTION_CLOSE_CONTEXT_COMPLETE、ACTION_ROOM_CREATE_COMPLETE、
 * ACTION_CLOSE_ROOM_COMPLETE，错误码在 av_error_result 中（0为成功）。
 */
public class QavsdkControl {
    private static final String TAG = "QavsdkControl";

    private Context mContext;
    private AVContext mAVContext = null;
    private boolean mIsInStartContext = false;
    private boolean mIsInStopContext = false;
    private boolean mIsInEnterRoom = false;
    private boolean mTestEnvStatus = false;

    /**
     * One delegate instance is shared by enterRoom and exitRoom; enter completion clears
     * mIsInEnterRoom, and exit completion stops the TRAE service before broadcasting.
     */
    private AVRoom.Delegate mRoomDelegate = new AVRoom.Delegate() {
        @Override
        public void onEnterRoomComplete(int result) {
            Log.d(TAG, "onEnterRoomComplete result = " + result);
            mIsInEnterRoom = false;
            sendResult(Util.ACTION_ROOM_CREATE_COMPLETE, result);
        }

        @Override
        public void onExitRoomComplete(int result) {
            Log.d(TAG, "onExitRoomComplete result = " + result);
            if (mAVContext != null) {
                mAVContext.getAudioCtrl().stopTRAEService();
            }
            sendResult(Util.ACTION_CLOSE_ROOM_COMPLETE, result);
        }
    };

    public QavsdkControl(Context context) {
        mContext = context;
    }

    /**
     * 启动上下文，返回0表示已开始，结果由 ACTION_START_CONTEXT_COMPLETE 通知。
     */
    public int startContext(String identifier, String usersig) {
        // Also refuses while a stop is pending, because mAVContext stays set until the stop
        // callback runs. This path returns AV_ERR_STATE directly and sends no broadcast.
        if (mIsInStartContext || mAVContext != null) {
            return AVError.AV_ERR_STATE;
        }
        TXConfig txConfig = TXControl.getInstance().getTxConfig();
        AVContext.StartParam param = new AVContext.StartParam();
        // The second argument is txConfig's sdk_appid, or an empty string when TXControl has no
        // config; accountType is built the same way from account_type.
        param.sdkAppId = Util.getAppid(mContext, txConfig == null ? "" : txConfig.getSdk_appid());
        param.accountType = Util.getUid(mContext, txConfig == null ? "" : txConfig.getAccount_type());
        param.identifier = identifier;
        param.userSig = usersig;
        // The test-env flag is read only here, so setTestEnvStatus affects only the next start.
        param.testEnv = mTestEnvStatus;
        mAVContext = AVContext.createContext(param);
        // Set before the call so that the callback's reset is the last write, even if the callback
        // runs before startContext returns.
        mIsInStartContext = true;
        int result = mAVContext.startContext(new AVContext.StartContextCompleteCallback() {
            @Override
            public void onComplete(int result) {
                Log.d(TAG, "startContext onComplete result = " + result);
                mIsInStartContext = false;
                if (result != AVError.AV_OK) {
                    // Dropping the context after a failed asynchronous start lets a later
                    // startContext pass the guard above.
                    mAVContext = null;
                }
                sendResult(Util.ACTION_START_CONTEXT_COMPLETE, result);
            }
        });
        // On an immediate error, the state is cleared here and the code returned to the caller,
        // with no start broadcast from this path.
        if (result != AVError.AV_OK) {
            mIsInStartContext = false;
            mAVContext = null;
        }
        return result;
    }

    /**
     * 关闭上下文，完成后发 ACTION_CLOSE_CONTEXT_COMPLETE；标志由接收方 setIsInStopContext(false) 清除。
     */
    public void stopContext() {
        // Without a context this is a no-op, and no close broadcast is sent.
        if (mAVContext == null) {
            return;
        }
        mIsInStopContext = true;
        // The context being stopped is captured so that the callback clears the field only if it
        // still holds that same context.
        final AVContext avContext = mAVContext;
        avContext.stopContext(new AVContext.StopContextCompleteCallback() {
            @Override
            public void onComplete() {
                avContext.getAudioCtrl().stopTRAEService();
                if (mAVContext == avContext) {
                    mAVContext = null;
                }
                // Always reports AV_OK; no error from the stop is passed on.
                sendResult(Util.ACTION_CLOSE_CONTEXT_COMPLETE, AVError.AV_OK);
            }
        });
    }

    public boolean hasAVContext() {
        return mAVContext != null;
    }

    public AVContext getAVContext() {
        return mAVContext;
    }

    public boolean getIsInStartContext() {
        return mIsInStartContext;
    }

    public boolean getIsInStopContext() {
        return mIsInStopContext;
    }

    public void setIsInStopContext(boolean isInStopContext) {
        mIsInStopContext = isInStopContext;
    }

    /**
     * 进入服务器分配的房间，peerIdentifier为对方的标识，结果由 ACTION_ROOM_CREATE_COMPLETE 通知。
     */
    public void enterRoom(int relationId, String peerIdentifier, boolean isAutoCreateSDKRoom, int audioCategory) {
        if (mAVContext == null) {
            // The failure is broadcast rather than returned, so callers handle both outcomes in
            // their receiver; mIsInEnterRoom is not set on this path.
            sendResult(Util.ACTION_ROOM_CREATE_COMPLETE, DemoConstants.DEMO_ERROR_NULL_POINTER);
            return;
        }
        AVRoom.EnterParam param = new AVRoom.EnterParam();
        param.relationId = relationId;
        param.peerIdentifier = peerIdentifier;
        param.authBits = Util.auth_bits;
        param.autoCreateRoom = isAutoCreateSDKRoom;
        param.audioCategory = audioCategory;
        // Set before the SDK call; only onEnterRoomComplete clears it, and exitRoom leaves it as
        // is.
        mIsInEnterRoom = true;
        mAVContext.enterRoom(param, mRoomDelegate);
    }

    public boolean getIsInEnterRoom() {
        return mIsInEnterRoom;
    }

    /**
     * 退出当前房间，结果由 ACTION_CLOSE_ROOM_COMPLETE 通知。
     */
    public void exitRoom() {
        if (mAVContext == null) {
            sendResult(Util.ACTION_CLOSE_ROOM_COMPLETE, DemoConstants.DEMO_ERROR_NULL_POINTER);
            return;
        }
        mAVContext.exitRoom(mRoomDelegate);
    }

    /**
     * 打开 / 关闭本地摄像头，返回0表示成功。
     */
    public int enableCamera(boolean enable) {
        // Needs both a context and a room, so it fails before enterRoom completes;
        // getIsEnableCamera below checks only the context.
        if (mAVContext == null || mAVContext.getRoom() == null) {
            return DemoConstants.DEMO_ERROR_NULL_POINTER;
        }
        return mAVContext.getVideoCtrl().enableCamera(enable);
    }

    public boolean getIsEnableCamera() {
        return mAVContext != null && mAVContext.getVideoCtrl().isCameraEnabled();
    }

    public void setTestEnvStatus(boolean status) {
        mTestEnvStatus = status;
    }

    /**
     * The error code goes in Util.EXTRA_AV_ERROR_RESULT, with 0 for success.
     */
    private void sendResult(String action, int result) {
        mContext.sendBroadcast(new Intent(action).putExtra(Util.EXTRA_AV_ERROR_RESULT, result));
    }
}
