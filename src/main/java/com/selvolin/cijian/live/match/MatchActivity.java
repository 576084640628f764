/*
 * Waiting screen for a random match. It registers for BackService broadcasts, then asks
 * BackService to apply for a match. The first match-result broadcast is parsed into the peer's
 * profile, which opens UserCardActivity. The stop button or back key sends a stop-match request
 * unless a result already arrived. isMatched links the receiver and stopMatch, so a match is acted
 * on once and is never followed by a stop request.
 */
package com.selvolin.cijian.live.match;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseActivity;
import com.selvolin.cijian.live.entity.User_detailInfo;
import com.selvolin.cijian.live.im.utils.VolleyUtils;
import com.selvolin.cijian.live.match.socketServer.BackService;
import com.selvolin.cijian.live.me.control.MeControl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随机视频匹配的等待界面：打开时向服务器申请匹配，收到匹配结果后打开对方的资料卡（UserCardActivity）；
 * 取消或返回时停止匹配。
 */
public class MatchActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MatchActivity";

    private NetworkImageView mHeadImage;
    // 已收到匹配结果，离开时不用再停止匹配
    private boolean isMatched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match);
        initViews();
        initEvents();
        // The receiver is registered before the apply request is started, so a fast result
        // broadcast is not missed.
        initReceiver();
        // 开始匹配
        startService(new Intent(this, BackService.class).setAction(BackService.SocketReceiveType_Apply_Match_ACTION));
    }

    @Override
    protected void initViews() {
        mHeadImage = (NetworkImageView) findViewById(R.id.match_my_headimage);
        // Shows the user's own thumbnail, taken from MeControl's cached profile.
        mHeadImage.setImageUrl(MeControl.getInstance().getMe_detailInfo().getHeadimage_thumb(), VolleyUtils.getLoader(this));
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.match_stop).setOnClickListener(this);
        // 等待时头像一张一缩
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.15f, 1.0f, 1.15f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Pivots on the view's centre and grows to 115% over 800ms, then shrinks back, repeating
        // until the activity goes.
        animation.setDuration(800);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        mHeadImage.startAnimation(animation);
    }

    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BackService.SocketType_Match_Result);
        intentFilter.addAction(BackService.SocketReceiveType_Apply_Match);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.match_stop:
                stopMatch();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down is handled, not auto-repeats. Returning true consumes it, so
        // back always runs stopMatch instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            stopMatch();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 停止匹配并离开
    private void stopMatch() {
        // After a match there is nothing left to stop, so only the screen closes.
        if (!isMatched) {
            startService(new Intent(this, BackService.class).setAction(BackService.SocketReceiveType_Stop_Match_ACTION));
        }
        finish();
    }

    // 匹配到对方：user_info为对方的详细资料
    private void matchResult(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            // The peer's profile is the "user_info" object of the message. If it is missing, the
            // JSONException is logged and the screen keeps waiting.
            User_detailInfo userInfo = new Gson().fromJson(jsonObject.getJSONObject("user_info").toString(), User_detailInfo.class);
            // Set before leaving so that any later result broadcast is ignored.
            isMatched = true;
            startActivity(new Intent(this, UserCardActivity.class).putExtra("userInfo", userInfo));
            finish();
        } catch (JSONException e) {
            Log.e(TAG, "bad match result: " + message);
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String message = intent.getStringExtra("message");
            Log.d(TAG, "onReceive action = " + action);
            switch (action) {
                case BackService.SocketType_Match_Result:
                    // Guards against a second result being handled while this screen is still
                    // finishing.
                    if (!isMatched) {
                        matchResult(message);
                    }
                    break;
                case BackService.SocketReceiveType_Apply_Match:
                    // The apply acknowledgement is only logged, and the screen keeps waiting for a
                    // result.
                    Log.v(TAG, "申请匹配回调");
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
}
