/*
 * Stand-in for RongCloud IMKit's RongIM (the SDK is not served here): connects the stand-in client
 * with the user's token, keeps the user infos the app hands it, and opens a private chat the way
 * IMKit does, by a VIEW intent on rong://<package>/conversation/private?targetId=..&title=.. that the
 * app's manifest routes to its chat screen.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    private static final RongIM INSTANCE = new RongIM();

    private final RongIMClient client = new RongIMClient();
    private final Map<String, UserInfo> userInfos = new HashMap<>();

    private RongIM() {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
        INSTANCE.client.connect(token, callback);
        return INSTANCE.client;
    }

    public RongIMClient getRongIMClient() {
        return client;
    }

    /** Drops the connection; notifications would still arrive with the real SDK. */
    public void disconnect() {
        client.disconnect();
    }

    /** Drops the connection and forgets the user infos. */
    public void logout() {
        client.disconnect();
        userInfos.clear();
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo != null) {
            userInfos.put(userInfo.getUserId(), userInfo);
        }
    }

    /** The user info last handed to refreshUserInfoCache, or null. */
    public UserInfo getUserInfoFromCache(String userId) {
        return userInfos.get(userId);
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
