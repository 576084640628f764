/*
 * Startup screen. After a 300 ms delay, initEvents loads the URL config from shared preferences
 * and fetches the friend list, then connects to the RongIM server with the saved token. Each
 * connect callback posts a message to mHandler, which opens HomeActivity and closes this screen;
 * success and failure take the same path. Error "8" from the friend list clears the saved profile
 * and friends and opens LogoutDiaLogActivity instead of connecting. After a successful connect or
 * an onError, removeConversations drops private conversations with anyone not in the local friend
 * list.
 */
package com.selvolin.cijian.live.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.VolleyError;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseActivity;
import com.selvolin.cijian.live.entity.User_detailInfo;
import com.selvolin.cijian.live.entity.responseFromUrl.GetFriendListFResponseResult;
import com.selvolin.cijian.live.im.HomeActivity;
import com.selvolin.cijian.live.im.other.DemoContext;
import com.selvolin.cijian.live.im.utils.VolleyUtils;
import com.selvolin.cijian.live.login.control.URLConfigControl;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;
import com.selvolin.cijian.live.me.LogoutDiaLogActivity;
import com.selvolin.cijian.live.me.control.MeControl;
import com.selvolin.cijian.live.me.control.Me_NetEngineControl;
import com.selvolin.cijian.live.utils.Utilities;
import com.umeng.socialize.PlatformConfig;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;

public class PreLoadingActivity extends BaseActivity {

    /**
     * Both outcomes open HomeActivity with the same extra and finish this screen, so a failed
     * connection still enters the app.
     */
    final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {

                case HANDLER_LOGIN_SUCCESS:
                    startActivity(new Intent(PreLoadingActivity.this, HomeActivity.class)
                            .putExtra("willRemoveIds", willRemoveIds));
                    finish();
                    break;
                case HANDLER_LOGIN_FAILURE:
                    startActivity(new Intent(PreLoadingActivity.this, HomeActivity.class)
                            .putExtra("willRemoveIds", willRemoveIds));
                    finish();
                    break;
            }
            return false;
        }
    });

    public static final int HANDLER_LOGIN_SUCCESS = 1;
    public static final int HANDLER_LOGIN_FAILURE = 2;
    /**
     * Sent to HomeActivity under "willRemoveIds"; nothing in this class reassigns it.
     */
    private String willRemoveIds = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // initEvents runs 300 ms after the layout is set, instead of directly inside onCreate.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initEvents();
            }
        }, 300);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {
        URLConfigControl.getInstance().getURLConfigSharedPreferences();
        Me_NetEngineControl.getFriendList(VolleyUtils.getQueue(PreLoadingActivity.this), new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                super.onResponse(response);
                GetFriendListFResponseResult responseResult = (GetFriendListFResponseResult) response;
                if (responseResult.getError().equals("0")) {
                    //同步好友数据
                    List<User_detailInfo> user_detailInfos=responseResult.getResult().getFriend_list();
                    // The local friend store is cleared and refilled from the response, so friends
                    // removed on the server also disappear locally; removeConversations later
                    // reads this list.
                    DemoContext.getInstance().deleteUserInfos();
                    for(User_detailInfo userInfo:user_detailInfos){
                        DemoContext.getInstance().insertOrReplaceUserInfos(userInfo);
                    }
                    connect(MeControl.getInstance().getMe_detailInfo().getRongyun_token());
                } else if (responseResult.getError().equals("8")) {
                    // Error "8" ends the session: the saved profile and friends are cleared and no
                    // connect happens on this path.
                    MeControl.clearMeDetailInfoSharePreferences(Utilities.getApplicationContext());
                    DemoContext.getInstance().deleteUserInfos();
                    startActivity(LogoutDiaLogActivity.class);
                    finish();
                }else{
                    // Any other error code, like a network failure below, still connects with the
                    // cached token, so startup goes on.
                    connect(MeControl.getInstance().getMe_detailInfo().getRongyun_token());
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                connect(MeControl.getInstance().getMe_detailInfo().getRongyun_token());
            }
        });

        // Registers keys with the social SDK's PlatformConfig for three share platforms. This runs
        // as soon as the friend-list request is queued, not after its response.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_WEIBO_APP_KEY", "YOUR_SINA_WEIBO_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    /**
     * Failures in the connect call are printed and swallowed. A rejected token counts as a failed
     * connection, so HomeActivity still opens.
     */
    private void connect(String token) {
        try {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                @Override
                public void onTokenIncorrect() {
                    Log.d("LoginActivity", "--onTokenIncorrect");
                    // Unlike onSuccess and onError, a rejected token skips removeConversations.
                    mHandler.obtainMessage(HANDLER_LOGIN_FAILURE).sendToTarget();
                }

                @Override
                public void onSuccess(String userid) {
                    Log.d("LoginActivity", "--onSuccess" + userid);
                    removeConversations();
                    mHandler.obtainMessage(HANDLER_LOGIN_SUCCESS).sendToTarget();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.d("LoginActivity", "onChanged:" + errorCode);
                    removeConversations();
                    mHandler.obtainMessage(HANDLER_LOGIN_FAILURE).sendToTarget();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 移除与非好友的私聊会话及其消息
    public void removeConversations() {
        // Each conversation's target id is compared with every friend's user id. With an empty
        // friend list, every conversation counts as a non-friend's, and it is removed together
        // with its messages as a PRIVATE conversation.
        List<User_detailInfo> userDetailInfoList = DemoContext.getInstance().getFriendList();
        List<Conversation> conversationArrayList = RongIM.getInstance().getRongIMClient().getConversationList();
        if (conversationArrayList != null && conversationArrayList.size() != 0) {
            for (int i = 0; i < conversationArrayList.size(); i++) {
                Conversation tempConversation = conversationArrayList.get(i);
                boolean isFriend = false;
                if (userDetailInfoList != null && userDetailInfoList.size() != 0) {
                    for (int j = 0; j < userDetailInfoList.size(); j++) {
                        if (tempConversation.getTargetId().equals(userDetailInfoList.get(j).getUser_id())) {
                            isFriend = true;
                        }
                    }
                }
                if (!isFriend && RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
                    RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.PRIVATE, tempConversation.getTargetId());
                    RongIM.getInstance().getRongIMClient().clearMessages(Conversation.ConversationType.PRIVATE, tempConversation.getTargetId());
                }
            }
        }
    }

}
