/*
 * Keeps one text-line TCP session to the match server, built by the constructor and opened by a
 * blocking connect(). ClientHandler runs on MINA's IO threads: each received line goes through
 * dispatch, which parses it and posts the broadcast to the main thread. When the current session
 * closes unexpectedly, BackService is told and a background thread retries connect() every 5 s. A
 * successful reconnect then sends BackService the relogin action. close() sets mClosed, so neither
 * the close handler nor the retry loop reconnects afterwards.
 */
package com.selvolin.cijian.live.match.mina;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selvolin.cijian.live.im.PhoneActivity;
import com.selvolin.cijian.live.match.socketServer.BackService;
import com.selvolin.cijian.live.utils.CommonConstants;

import org.apache.mina.core.RuntimeIoException;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.LineDelimiter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;

/**
 * 匹配服务器的长连接（Apache MINA），每条消息一行文本。
 * 服务器发来的每一行是一个JSON，其"type"就是广播的action，整行放在String extra "message"中；
 * 收到来电（SocketType_Recv_Call）时打开被呼叫方的PhoneActivity。
 * 连接断开后通知BackService停止心跳，重连成功后让它重新登陆。
 */
public class MinaClient {
    private static final String TAG = "MinaClient";
    /**
     * A failed attempt waits at most 10 s.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final long RECONNECT_INTERVAL = 5 * 1000;

    private Service mService;
    private NioSocketConnector mConnector;
    /**
     * Written by connect() on the caller's thread or the reconnect thread, and read by send() and
     * sessionClosed.
     */
    private IoSession mSession;
    // close()之后不再重连
    private volatile boolean mClosed = false;
    // 广播、启动界面都放到主线程做
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public MinaClient(Service service) {
        mService = service;
        mConnector = new NioSocketConnector();
        mConnector.setConnectTimeoutMillis(CONNECT_TIMEOUT);
        // UTF-8 text; outgoing lines end with "\n", and incoming lines may end with "\n" or
        // "\r\n".
        TextLineCodecFactory codecFactory = new TextLineCodecFactory(Charset.forName("UTF-8"),
                LineDelimiter.UNIX, LineDelimiter.AUTO);
        // Each direction allows lines of up to 1024 * 1024 = 1048576; longer lines fail in the
        // codec.
        codecFactory.setDecoderMaxLineLength(1024 * 1024);
        codecFactory.setEncoderMaxLineLength(1024 * 1024);
        mConnector.getFilterChain().addLast("codec", new ProtocolCodecFilter(codecFactory));
        mConnector.setHandler(new ClientHandler());
    }

    /**
     * 连接匹配服务器，阻塞直到连上或失败，不能在主线程调用。
     */
    public boolean connect() {
        try {
            // WEB_MATCH_PATH is used as the host name together with WEB_MATCH_PORT.
            ConnectFuture future = mConnector.connect(new InetSocketAddress(CommonConstants.WEB_MATCH_PATH, CommonConstants.WEB_MATCH_PORT));
            future.awaitUninterruptibly();
            // getSession throws RuntimeIoException when the attempt failed or timed out, which is
            // caught below.
            mSession = future.getSession();
        } catch (RuntimeIoException e) {
            Log.e(TAG, "connect failed: " + e.getMessage());
            mSession = null;
        } catch (IllegalStateException e) {
            // 连接器已被close()释放
            mSession = null;
        }
        // True only with a session that is still connected at this point.
        return mSession != null && mSession.isConnected();
    }

    /**
     * 发送一行，异步写出，不阻塞调用线程；未连接时丢弃。
     */
    public void send(String message) {
        // A local copy, so the session checked is the same one written to even if a reconnect
        // replaces mSession meanwhile.
        IoSession session = mSession;
        if (session != null && session.isConnected()) {
            // The returned write future is not checked, so a failed write is not reported to the
            // caller.
            session.write(message);
        } else {
            Log.e(TAG, "not connected, dropped: " + message);
        }
    }

    public IoSession getSession() {
        return mSession;
    }

    public void close() {
        // Set before the session is closed, so the sessionClosed it triggers sees the flag and
        // does not reconnect.
        mClosed = true;
        if (mSession != null) {
            mSession.closeNow();
        }
        // After dispose, a later connect() throws IllegalStateException, which connect() catches
        // and reports as false.
        mConnector.dispose();
    }

    // 把服务器的一条消息转成广播
    private void dispatch(final String line) {
        final String type;
        final JSONObject json;
        try {
            json = new JSONObject(line);
            // Lines that are not JSON objects or have no "type" are logged and dropped, and
            // nothing is broadcast.
            type = json.getString("type");
        } catch (JSONException e) {
            Log.e(TAG, "bad message: " + line);
            return;
        }
        // Broadcasts and activity starts run on the main thread; line and json are captured as
        // finals for the runnable.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Every message is broadcast with its own type as the action, an incoming call
                // included.
                mService.sendBroadcast(new Intent(type).putExtra("message", line));
                if (BackService.SocketType_Recv_Call.equals(type)) {
                    // 来电：以被呼叫方打开通话界面
                    Intent intent = new Intent(mService, PhoneActivity.class);
                    // optString gives an empty string when the field is missing.
                    intent.putExtra("user_id", json.optString("user_id"));
                    intent.putExtra("isCall", Boolean.FALSE);
                    intent.putExtra("callid", json.optString("callid"));
                    // Required because the activity is started from a Service context rather than
                    // an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mService.startActivity(intent);
                }
            }
        });
    }

    private void startService(final String action) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Delivers the action to BackService through startService, on the main thread.
                mService.startService(new Intent(mService, BackService.class).setAction(action));
            }
        });
    }

    // 断线后每隔一段时间重连，连上后重新登陆
    private void reconnect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each failed round blocks up to 10 s in connect() and then sleeps 5 s, so retries
                // come at most about every 15 s until one succeeds or close() is called.
                while (!mClosed) {
                    if (connect()) {
                        // Checked again because close() may have run while connect() was blocking.
                        if (!mClosed) {
                            startService(BackService.SocketReceiveType_Relogin_ACTION);
                        }
                        return;
                    }
                    try {
                        Thread.sleep(RECONNECT_INTERVAL);
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop without further retries.
                        return;
                    }
                }
            }
        }, "MinaClient-reconnect").start();
    }

    private class ClientHandler extends IoHandlerAdapter {

        @Override
        public void messageReceived(IoSession session, Object message) {
            // The line is trimmed, and blank lines are ignored.
            String line = message.toString().trim();
            Log.d(TAG, "messageReceived: " + line);
            if (line.length() > 0) {
                dispatch(line);
            }
        }

        @Override
        public void sessionClosed(IoSession session) {
            Log.d(TAG, "sessionClosed");
            // Ignores closes after close() and closes of a session already replaced, so a stale
            // session does not start another reconnect loop.
            if (mClosed || session != mSession) {
                return;
            }
            // BackService is told first, then the retry thread is started.
            startService(BackService.SocketReceiveType_SessionDestroyed_ACTION);
            reconnect();
        }

        @Override
        public void exceptionCaught(IoSession session, Throwable cause) {
            Log.e(TAG, "exceptionCaught: " + cause);
            // Any error closes the session, which leads to sessionClosed and a reconnect unless
            // close() was called.
            session.closeNow();
        }
    }
}
