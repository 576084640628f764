/*
 * Stand-in for RongCloud IMLib's RongIMClient (the SDK is not served here). It keeps, in memory for
 * the session, the conversations, their text messages and the blacklist (per connected user) and the
 * notification quiet hours. Local reads and deletions work on the last connected user's data;
 * sending and the blacklist query need a connection, as with the real client. Callbacks arrive on
 * the main thread, after the call returns.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * All data sits in the static STORES map keyed by user id, so it comes back when the same user
 * reconnects but not after the process ends, unlike the SDK's on-device database; nothing is ever
 * received, so conversations appear only through sendMessage.
 */
public class RongIMClient {

    /**
     * Only two SDK error codes exist here, and every failure is reported with one of them.
     */
    public enum ErrorCode {
        RC_NET_CHANNEL_INVALID(30001, "Socket does not exist"),
        RC_CONN_USER_OR_PASSWD_ERROR(31004, "Token is incorrect");

        private final int code;
        private final String msg;

        ErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return msg;
        }
    }

    public enum BlacklistStatus {
        IN_BLACK_LIST, NOT_IN_BLACK_LIST
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public abstract static class GetNotificationQuietHoursCallback {
        public abstract void onSuccess(String startTime, int spanMinutes);

        public abstract void onError(ErrorCode errorCode);
    }

    /** One user's data. */
    private static class Store {
        final Map<String, Conversation> conversations = new LinkedHashMap<>();
        final Map<String, List<Message>> messages = new HashMap<>();
        final Set<String> blacklist = new HashSet<>();
    }

    private static final Map<String, Store> STORES = new HashMap<>();

    /** Quiet hours belong to the device here: start "HH:mm:ss" (null = none) and span in minutes. */
    private String quietStart;
    private int quietSpan;
    private String userId;
    private boolean connected;

    /** Called by RongIM.connect: the token names the user ("rong_<userId>_<key>"). */
    public void connect(final String token, final ConnectCallback callback) {
        // Any token of exactly three non-empty underscore-separated parts starting with rong is
        // accepted with no server check; e.g. "rong_42_x" connects user 42, while "rong_42_"
        // (split drops the trailing empty part) or "rong_a_b_c" calls onTokenIncorrect.
        final String[] parts = token == null ? new String[0] : token.split("_");
        if (parts.length != 3 || !parts[0].equals("rong") || parts[1].isEmpty() || parts[2].isEmpty()) {
            connected = false;
            post(new Runnable() {
                public void run() {
                    if (callback != null) callback.onTokenIncorrect();
                }
            });
            return;
        }
        userId = parts[1];
        connected = true;
        post(new Runnable() {
            public void run() {
                if (callback != null) callback.onSuccess(parts[1]);
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    private Store store() {
        if (userId == null) {
            return null;
        }
        Store s = STORES.get(userId);
        if (s == null) {
            s = new Store();
            STORES.put(userId, s);
        }
        return s;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + "|" + targetId;
    }

    /** Most recent first; null before any user has connected. */
    public List<Conversation> getConversationList() {
        Store s = store();
        if (s == null) {
            return null;
        }
        List<Conversation> list = new ArrayList<>(s.conversations.values());
        Collections.reverse(list);
        return list;
    }

    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        Store s = store();
        return s != null && s.conversations.remove(key(type, targetId)) != null;
    }

    public boolean clearMessages(Conversation.ConversationType type, String targetId) {
        Store s = store();
        if (s == null) {
            return false;
        }
        s.messages.remove(key(type, targetId));
        Conversation c = s.conversations.get(key(type, targetId));
        if (c != null) {
            c.setLatestMessage(null);
        }
        return true;
    }

    public void clearMessages(Conversation.ConversationType type, String targetId,
                              final ResultCallback<Boolean> callback) {
        final boolean done = clearMessages(type, targetId);
        post(new Runnable() {
            public void run() {
                if (callback == null) return;
                if (done) callback.onSuccess(true);
                else callback.onError(ErrorCode.RC_NET_CHANNEL_INVALID);
            }
        });
    }

    /** The stand-in keeps no drafts, so there is never one to clear. */
    public void clearTextMessageDraft(Conversation.ConversationType type, String targetId,
                                      final ResultCallback<Boolean> callback) {
        post(new Runnable() {
            public void run() {
                if (callback != null) callback.onSuccess(true);
            }
        });
    }

    /** Newest first, at most count. */
    public List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
        Store s = store();
        List<Message> all = s == null ? null : s.messages.get(key(type, targetId));
        List<Message> latest = new ArrayList<>();
        for (int i = all == null ? -1 : all.size() - 1; i >= 0 && latest.size() < count; i--) {
            latest.add(all.get(i));
        }
        return latest;
    }

    /**
     * Sends (here: stores) a message from the connected user; the conversation is created if it
     * does not exist yet, and moves to the top of the list. No push is made, so pushContent and
     * pushData are not used.
     */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                               String pushContent, String pushData, final ResultCallback<Message> callback) {
        if (!connected) {
            post(new Runnable() {
                public void run() {
                    if (callback != null) callback.onError(ErrorCode.RC_NET_CHANNEL_INVALID);
                }
            });
            return null;
        }
        Store s = store();
        // The message is only stored for the sender: nobody receives it and no receive listener
        // fires.
        final Message message = new Message(userId, content, System.currentTimeMillis());
        List<Message> list = s.messages.get(key(type, targetId));
        if (list == null) {
            list = new ArrayList<>();
            s.messages.put(key(type, targetId), list);
        }
        list.add(message);
        Conversation c = s.conversations.remove(key(type, targetId));
        if (c == null) {
            c = new Conversation(type, targetId);
        }
        c.setLatestMessage(message);
        s.conversations.put(key(type, targetId), c);
        post(new Runnable() {
            public void run() {
                if (callback != null) callback.onSuccess(message);
            }
        });
        return message;
    }

    public void addToBlacklist(String targetId, final OperationCallback callback) {
        if (!connected) {
            post(new Runnable() {
                public void run() {
                    if (callback != null) callback.onError(ErrorCode.RC_NET_CHANNEL_INVALID);
                }
            });
            return;
        }
        store().blacklist.add(targetId);
        post(new Runnable() {
            public void run() {
                if (callback != null) callback.onSuccess();
            }
        });
    }

    public void getBlacklistStatus(String targetId, final ResultCallback<BlacklistStatus> callback) {
        final boolean online = connected;
        final BlacklistStatus status = online && store().blacklist.contains(targetId)
                ? BlacklistStatus.IN_BLACK_LIST : BlacklistStatus.NOT_IN_BLACK_LIST;
        post(new Runnable() {
            public void run() {
                if (!online) callback.onError(ErrorCode.RC_NET_CHANNEL_INVALID);
                else callback.onSuccess(status);
            }
        });
    }

    /** startTime "HH:mm:ss", spanMinutes 1..1439; kept locally, so it works offline too. */
    public void setNotificationQuietHours(String startTime, int spanMinutes, final OperationCallback callback) {
        // Quiet hours are only stored; no notification is ever posted, so they silence nothing.
        quietStart = startTime;
        quietSpan = spanMinutes;
        post(new Runnable() {
            public void run() {
                if (callback != null) callback.onSuccess();
            }
        });
    }

    public void removeNotificationQuietHours(final OperationCallback callback) {
        quietStart = null;
        quietSpan = 0;
        post(new Runnable() {
            public void run() {
                if (callback != null) callback.onSuccess();
            }
        });
    }

    /** Answers the quiet hours set, or (null, 0) when none are. */
    public void getNotificationQuietHours(final GetNotificationQuietHoursCallback callback) {
        final String start = quietStart;
        final int span = quietSpan;
        post(new Runnable() {
            public void run() {
                callback.onSuccess(start, span);
            }
        });
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
