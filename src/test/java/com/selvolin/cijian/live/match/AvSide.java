package com.selvolin.cijian.live.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.selvolin.cijian.live.TestSupport;
import com.selvolin.cijian.live.base.BaseApplication;
import com.selvolin.cijian.live.entity.Me_detailInfo;
import com.selvolin.cijian.live.entity.resultofresponsefromurl.PhotoMatchRecord_url;
import com.selvolin.cijian.live.im.HomeActivity;
import com.selvolin.cijian.live.im.other.DemoContext;
import com.selvolin.cijian.live.login.control.URLConfigControl;
import com.selvolin.cijian.live.match.control.QavsdkControl;
import com.selvolin.cijian.live.match.socketServer.BackService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The two sides of a match or call on the stub server: the app (its BackService run the way Android
 * runs a started service) and a second user driven by a plain socket client.
 */
final class AvSide {

    private static ServiceController<BackService> service;

    private AvSide() {
    }

    /** Home as the app opens it after login: it starts BackService and the AV context. */
    static HomeActivity openHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        QavsdkControl qav = ((BaseApplication) home.getApplication()).getQavsdkControl();
        until(() -> qav.hasAVContext() && !qav.getIsInStartContext());
        while (shadowOf(home.getApplication()).getNextStartedActivity() != null) {
            // the starts Home made on its own
        }
        return home;
    }

    /** Makes the peer the app's friend the way a mutual like does (server and the app's friend list). */
    static void befriend(Peer peer) {
        Me_detailInfo me = com.selvolin.cijian.live.me.control.MeControl.getInstance().getMe_detailInfo();
        PhotoUsers.rate(peer.info, me.getUser_id(), "like");
        PhotoMatchRecord_url record = PhotoUsers.rate(me, peer.info.getUser_id(), "like").getResult();
        assertTrue(record.isStatus());
        DemoContext.getInstance().insertOrReplaceUserInfos(record.getTarget_user_info());
    }

    /** Runs the main looper, handing every startService(BackService) to the one service, until cond holds. */
    static void until(BooleanSupplier cond) {
        TestSupport.idleUntil(() -> {
            pumpServices();
            return cond.getAsBoolean();
        }, 15000);
    }

    /** Lets the app's clock run (countdowns, delayed posts) while services are pumped. */
    static void advance(long seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            pumpServices();
        }
    }

    private static void pumpServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                boolean[] loggedIn = new boolean[1];
                app.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        loggedIn[0] = true;
                    }
                }, new IntentFilter("SocketReceiveType_Login"));
                service = Robolectric.buildService(BackService.class).create();
                TestSupport.idleUntil(() -> loggedIn[0], 15000);
            }
            service.get().onStartCommand(intent, 0, 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void stopBackService() {
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    /** The next activity the app started, created the way Android would. */
    static <T extends Activity> ActivityController<T> next(Class<T> expected) {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).setup();
    }

    /** Takes a finished screen through the rest of its life. */
    static void close(ActivityController<? extends Activity> screen) {
        screen.pause().stop().destroy();
    }

    /** The other user: a socket client on the match server, logged in with its token. */
    static final class Peer implements Closeable {
        final Me_detailInfo info;
        private final Socket socket;
        private final Writer out;
        private final List<JSONObject> received = new ArrayList<>();

        Peer(Me_detailInfo info) throws Exception {
            this.info = info;
            socket = new Socket("127.0.0.1", 9000);
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Thread reader = new Thread(() -> {
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        synchronized (received) {
                            received.add(new JSONObject(line));
                        }
                    }
                } catch (Exception closed) {
                    // the test closed the socket
                }
            });
            reader.setDaemon(true);
            reader.start();
            send("login", "nickname", URLEncoder.encode(info.getName(), "utf-8"), "gender", URLEncoder.encode(info.getGender(), "utf-8"),
                    "sig", info.getToken(), "platform", "android");
            assertEquals("0", expect("SocketReceiveType_Login").getString("error"));
        }

        /** Sends one signed command, e.g. send("match_accept", "peer", id). */
        void send(String cmd, String... kv) throws java.io.IOException {
            StringBuilder request = new StringBuilder("cmd=" + cmd + "&uid=" + info.getUser_id());
            for (int i = 0; i < kv.length; i += 2) {
                request.append('&').append(kv[i]).append('=').append(kv[i + 1]);
            }
            request.append("&timestamp=").append(System.currentTimeMillis() / 1000);
            out.write(URLConfigControl.addSignWithSocket(request.toString()) + "\n");
            out.flush();
        }

        /** Waits (running the app meanwhile) for the next message of this type and takes it. */
        JSONObject expect(String type) {
            JSONObject[] found = new JSONObject[1];
            until(() -> {
                synchronized (received) {
                    for (JSONObject message : received) {
                        if (type.equals(message.optString("type"))) {
                            found[0] = message;
                            return received.remove(message);
                        }
                    }
                }
                return false;
            });
            return found[0];
        }

        @Override
        public void close() throws java.io.IOException {
            socket.close();
        }
    }
}
