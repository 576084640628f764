/*
 * Runs the video call screen once the room is entered. The peer's profile, the call-or-match flag
 * and the call id come from the Intent, and the video SDK wrapper comes from the application. User
 * actions become BackService commands sent with startService, and the peer's events come back as
 * broadcasts. Camera toggles update the local label and notify the peer. Snapshots are uploaded
 * and their URL is sent on. Likes can turn into a friendship. isLeaving makes sure the room is
 * exited once, and the activity finishes only when the close-room broadcast arrives.
 */
package com.selvolin.cijian.live.match.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseActivity;
import com.selvolin.cijian.live.base.BaseApplication;
import com.selvolin.cijian.live.entity.User_detailInfo;
import com.selvolin.cijian.live.entity.responseFromUrl.GetPhoneMatchRecordResponseResult;
import com.selvolin.cijian.live.im.other.DemoContext;
import com.selvolin.cijian.live.im.utils.VolleyUtils;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;
import com.selvolin.cijian.live.match.MatchSuccessActivity;
import com.selvolin.cijian.live.match.control.Match_NetEngineControl;
import com.selvolin.cijian.live.match.control.QavsdkControl;
import com.selvolin.cijian.live.match.model.PushTmpImage;
import com.selvolin.cijian.live.match.other.Util;
import com.selvolin.cijian.live.match.socketServer.BackService;
import com.selvolin.cijian.live.me.control.Me_NetEngineControl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频通话界面（随机匹配或好友通话进入房间之后）：显示对方，开关摄像头并通知对方，
 * 定格画面上传后发给对方，对方离开或挂断时退出房间。随机匹配时可以喜欢对方，互相喜欢后打开MatchSuccessActivity。
 */
public class AvActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AvActivity";

    /**
     * Shared from the application object, so camera state persists across these calls.
     */
    private QavsdkControl mQavsdkControl;
    private User_detailInfo mUserInfo;
    // 好友通话为true，随机匹配为false
    private boolean isCall;
    // 好友通话的callid，挂断时告诉服务器
    private String mCallId;

    private TextView mRemoteVideo, mLocalVideo, mPeerName;
    private NetworkImageView mPeerHeadImage;
    private Button mCameraButton, mSnapshotButton, mLikeButton, mHangupButton;
    private View mVideoLayer;

    // 已开始退出房间
    private boolean isLeaving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_av);
        // Keeps the display awake for the whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Required: initViews reads the peer's name and thumbnail from it straight away.
        mUserInfo = (User_detailInfo) getIntent().getSerializableExtra("user_info");
        // A missing extra counts as a random match.
        isCall = getIntent().getBooleanExtra("isCall", false);
        // Only used in the cancel-call request, so it is null for random matches.
        mCallId = getIntent().getStringExtra("callid");
        // These extras are only logged.
        Log.d(TAG, "relationId = " + getIntent().getIntExtra("relationId", 0)
                + ", selfIdentifier = " + getIntent().getStringExtra("selfIdentifier"));
        mQavsdkControl = ((BaseApplication) getApplication()).getQavsdkControl();
        initViews();
        initEvents();
        // Registered before the camera starts, so peer events from that point on are caught.
        initReceiver();
        // 进房间后默认打开摄像头
        mQavsdkControl.enableCamera(true);
        updateLocalVideo();
    }

    @Override
    protected void initViews() {
        mVideoLayer = findViewById(R.id.av_video_layer_ui);
        mRemoteVideo = (TextView) findViewById(R.id.av_remote_video);
        mLocalVideo = (TextView) findViewById(R.id.av_local_video);
        mPeerName = (TextView) findViewById(R.id.av_peer_name);
        mPeerHeadImage = (NetworkImageView) findViewById(R.id.av_peer_headimage);
        mCameraButton = (Button) findViewById(R.id.av_camera);
        mSnapshotButton = (Button) findViewById(R.id.av_snapshot);
        mLikeButton = (Button) findViewById(R.id.av_like);
        mHangupButton = (Button) findViewById(R.id.av_hangup);

        mPeerName.setText(mUserInfo.getName());
        mPeerHeadImage.setImageUrl(mUserInfo.getHeadimage_thumb(), VolleyUtils.getLoader(this));
        // 好友之间不用再喜欢
        mLikeButton.setVisibility(isCall ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initEvents() {
        mCameraButton.setOnClickListener(this);
        mSnapshotButton.setOnClickListener(this);
        mLikeButton.setOnClickListener(this);
        mHangupButton.setOnClickListener(this);
    }

    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Util.ACTION_CLOSE_ROOM_COMPLETE);
        intentFilter.addAction(BackService.SocketType_Turnon_Video);
        intentFilter.addAction(BackService.SocketType_Turnoff_Video);
        intentFilter.addAction(BackService.SocketType_Recv_Image);
        intentFilter.addAction(BackService.SocketType_Peer_Gone);
        intentFilter.addAction(BackService.SocketType_Match_Exit);
        intentFilter.addAction(BackService.SocketType_Call_Canceled);
        intentFilter.addAction(BackService.SocketReceiveType_Send_Image);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.av_camera:
                toggleCamera();
                break;
            case R.id.av_snapshot:
                sendSnapshot();
                break;
            case R.id.av_like:
                likePeer();
                break;
            case R.id.av_hangup:
                leaveRoom();
                break;
        }
    }

    // 开关摄像头，并告诉对方
    private void toggleCamera() {
        // The toggle is based on the SDK's current state, not on the button label.
        boolean enable = !mQavsdkControl.getIsEnableCamera();
        // A nonzero code counts as failure: the UI is left alone and the peer is not told.
        if (mQavsdkControl.enableCamera(enable) != 0) {
            return;
        }
        updateLocalVideo();
        // The peer learns of the camera change through BackService, keyed by their user id.
        startService(new Intent(this, BackService.class)
                .setAction(enable ? BackService.SocketReceiveType_Begin_Video_ACTION : BackService.SocketReceiveType_Close_Video_ACTION)
                .putExtra("peer", mUserInfo.getUser_id()));
    }

    private void updateLocalVideo() {
        boolean enable = mQavsdkControl.getIsEnableCamera();
        mLocalVideo.setText(enable ? R.string.av_local_video : R.string.av_local_video_off);
        mLocalVideo.setBackgroundColor(getResources().getColor(enable ? R.color.av_local_video : R.color.av_video_off));
        // The button names the action the next click will do, so it says "off" while the camera is
        // on.
        mCameraButton.setText(enable ? R.string.av_camera_off : R.string.av_camera_on);
    }

    private void updateRemoteVideo(boolean hasVideo) {
        mRemoteVideo.setText(hasVideo ? R.string.av_remote_video_on : R.string.av_remote_video_off);
        mRemoteVideo.setBackgroundColor(getResources().getColor(hasVideo ? R.color.av_remote_video : R.color.av_video_off));
    }

    // 定格当前画面，上传后把图片地址发给对方
    private void sendSnapshot() {
        // The bitmap matches the layer's current size. RGB_565 uses 2 bytes per pixel, so 720×1280
        // is about 1.8 MB.
        Bitmap bitmap = Bitmap.createBitmap(mVideoLayer.getWidth(), mVideoLayer.getHeight(), Bitmap.Config.RGB_565);
        // Captures what the layer's views draw at this moment.
        mVideoLayer.draw(new Canvas(bitmap));
        // Blocks repeat snapshots until the upload answers. Both the success and error paths
        // re-enable the button.
        mSnapshotButton.setEnabled(false);
        Me_NetEngineControl.pushTmpImage(VolleyUtils.getQueue(this), bitmap, new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                super.onResponse(response);
                mSnapshotButton.setEnabled(true);
                PushTmpImage result = (PushTmpImage) response;
                // An error of "0" means the upload succeeded, and only then is the image URL sent
                // to the peer.
                if (result.getError().equals("0")) {
                    startService(new Intent(AvActivity.this, BackService.class)
                            .setAction(BackService.SocketReceiveType_Send_Image_ACTION)
                            .putExtra("peer", mUserInfo.getUser_id())
                            .putExtra("imgurl", result.getResult().getImage()));
                    showShortToast(getString(R.string.av_snapshot_sent));
                } else {
                    // Shows the server's message for a failed upload.
                    showShortToast(result.getErrmsg());
                }
            }

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                super.onErrorResponse(error);
                mSnapshotButton.setEnabled(true);
            }
        });
    }

    // 喜欢对方，互相喜欢后成为好友
    private void likePeer() {
        // Disabled against duplicate likes. It is re-enabled only on failure, so a recorded like
        // leaves it off.
        mLikeButton.setEnabled(false);
        Match_NetEngineControl.savePhotoMatchRecord(VolleyUtils.getQueue(this), mUserInfo.getUser_id(), "like", new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                super.onResponse(response);
                GetPhoneMatchRecordResponseResult result = (GetPhoneMatchRecordResponseResult) response;
                if (!result.getError().equals("0")) {
                    mLikeButton.setEnabled(true);
                    showShortToast(result.getErrmsg());
                } else if (result.getResult().isStatus()) {
                    User_detailInfo friend = result.getResult().getTarget_user_info();
                    DemoContext.getInstance().insertOrReplaceUserInfos(friend);
                    startActivity(new Intent(AvActivity.this, MatchSuccessActivity.class).putExtra("friendInfo", friend));
                    leaveRoom();
                } else {
                    // A one-sided like: the button stays disabled and the call continues.
                    showShortToast(getString(R.string.av_liked));
                }
            }

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                super.onErrorResponse(error);
                mLikeButton.setEnabled(true);
            }
        });
    }

    // 挂断：告诉服务器结束这次匹配或好友通话，然后退出房间，房间退出完成后关闭界面
    private void leaveRoom() {
        // The hang-up button, the back key, a mutual like and a peer-left broadcast can all reach
        // this point; only the first proceeds.
        if (isLeaving) {
            return;
        }
        isLeaving = true;
        // A random match sends a match reject. A friend call cancels the call and includes its
        // callid.
        if (!isCall) {
            startService(new Intent(this, BackService.class)
                    .setAction(BackService.SocketReceiveType_Match_Reject_ACTION)
                    .putExtra("peer", mUserInfo.getUser_id()));
        } else {
            startService(new Intent(this, BackService.class)
                    .setAction(BackService.SocketReceiveType_Cancel_Call_ACTION)
                    .putExtra("peer", mUserInfo.getUser_id()).putExtra("callid", mCallId));
        }
        // finish() is not called here. The screen closes when the Util.ACTION_CLOSE_ROOM_COMPLETE
        // broadcast arrives.
        mQavsdkControl.exitRoom();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so it always goes through leaveRoom.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            leaveRoom();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive action = " + action);
            switch (action) {
                case Util.ACTION_CLOSE_ROOM_COMPLETE:
                    // The only place the activity finishes itself, after the room has closed.
                    finish();
                    break;
                case BackService.SocketType_Turnon_Video:
                    updateRemoteVideo(true);
                    break;
                case BackService.SocketType_Turnoff_Video:
                    updateRemoteVideo(false);
                    break;
                case BackService.SocketType_Recv_Image:
                    try {
                        // The message is JSON holding "imgurl". A malformed message is printed,
                        // and no viewer opens.
                        String imgurl = new JSONObject(intent.getStringExtra("message")).getString("imgurl");
                        startActivity(new Intent(AvActivity.this, ImageActivity.class).putExtra("imgurl", imgurl));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case BackService.SocketType_Peer_Gone:
                case BackService.SocketType_Match_Exit:
                // All three events mean the peer is gone, so the three cases share one body.
                case BackService.SocketType_Call_Canceled:
                    // 对方离开，结束这次通话
                    if (!isLeaving) {
                        showShortToast(getString(R.string.av_peer_left));
                        isLeaving = true;
                        mQavsdkControl.exitRoom();
                    }
                    break;
                case BackService.SocketReceiveType_Send_Image:
                    // The send-image acknowledgement is only logged.
                    Log.v(TAG, "发送图片回调");
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Paired with registerReceiver in initReceiver.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
}
