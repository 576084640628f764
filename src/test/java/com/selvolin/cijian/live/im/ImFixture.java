/*
 * Builds test state on the stub server and walks the app into the screens the IM tests need.
 * register() sends the three sign-up requests (code request, code check, full registration)
 * through the app's own Volley queue, each time waiting on a one-slot array that a listener fills;
 * friends() then links two such users with a direct stub call. call() replays a friend call over
 * two raw sockets to the local match port, startHome() follows the splash screen into Home, and
 * openProfile and openChat chain on from Home. MeControl holds whoever registered last, so the
 * order of register calls decides who is signed in.
 */
package com.selvolin.cijian.live.im;

import static com.selvolin.cijian.live.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.TestSupport;
import com.selvolin.cijian.live.entity.Me_detailInfo;
import com.selvolin.cijian.live.entity.responseFromUrl.BaseResponseResult;
import com.selvolin.cijian.live.entity.responseFromUrl.MeResponseResult;
import com.selvolin.cijian.live.im.utils.VolleyUtils;
import com.selvolin.cijian.live.login.PreLoadingActivity;
import com.selvolin.cijian.live.login.control.Register_NetEngineControl;
import com.selvolin.cijian.live.login.control.URLConfigControl;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;
import com.selvolin.cijian.live.me.control.MeControl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Users registered on the stub through the app's request classes; friends made through the stub's API. */
final class ImFixture {

    /** 1992-03-01, 双鱼座. */
    static final String BIRTHDAY = "699408000";

    /** Registers a user; MeControl then holds them, as after registering in the app. */
    static Me_detailInfo register(String name, String gender) {
        // All three steps share one reply slot; listener() empties it before each request is
        // issued, so await() cannot pick up the previous step's answer.
        String phone = TestSupport.newPhone();
        Object[] reply = new Object[1];
        Register_NetEngineControl.requestCode(queue(), "register", phone, listener(reply));
        await(reply);
        // TestSupport.smsCode supplies the code for this phone and the "register" purpose, so no
        // real message is involved.
        Register_NetEngineControl.verifyCodeWhenRegisterWithPhoneNum(queue(), phone,
                TestSupport.smsCode(phone, "register"), listener(reply));
        await(reply);
        // A 40 by 40 bitmap filled with one opaque colour serves as the head image.
        Bitmap head = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        head.eraseColor(0xFF00FF00);
        Register_NetEngineControl.registerWithAll(queue(), phone, "secret123", name, gender, BIRTHDAY,
                "上海", "你好呀", "电影_旅行", head, listener(reply));
        // Only the last reply is cast to MeResponseResult; its record carries the id and token
        // that stub() and call() use later.
        Me_detailInfo me = ((MeResponseResult) await(reply)).getResult();
        MeControl.getInstance().setMe_detailInfo(me, RuntimeEnvironment.getApplication());
        return me;
    }

    /** Me and a friend of mine (I register last, so MeControl holds me). */
    static Me_detailInfo[] friends() {
        // The friend registers first and the signed-in user last; the array is returned as {me,
        // friend}, which the tests index as 0 and 1.
        Me_detailInfo friend = register("小红", "女"), me = register("小明", "男");
        // The stub answers error "0" on success; anything else fails the test here.
        assertEquals("0", stub("friend/auto_add_friend", me, "from_uid=" + me.getUser_id() + "&to_uid=" + friend.getUser_id()));
        return new Me_detailInfo[]{me, friend};
    }

    /** Calls the stub's API as the user; answers the reply's error code. */
    static String stub(String path, Me_detailInfo as, String query) {
        try {
            // The address is the stub base, the path, ".php?", the query and the caller's token,
            // signed by URLConfigControl before opening; the body is read whole as UTF-8.
            String body = new String(new URL(URLConfigControl.addSignWithUrl("http://api.sample-host.example/tunshu/" + path
                    + ".php?" + query + "&token=" + as.getToken())).openStream().readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("\"error\":\"([^\"]*)\"").matcher(body);
            // Only the first "error" string field is taken; when the body has none, the whole body
            // is returned so a failing assertion shows it.
            return m.find() ? m.group(1) : body;
        } catch (java.io.IOException e) {
            // An I/O failure becomes an AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** A friend call on the match socket, answered or not, then hung up: the stub records it. */
    static void call(Me_detailInfo from, Me_detailInfo to, boolean answered) throws Exception {
        // Both ends connect to port 9000 on localhost and are closed by try-with-resources once
        // the hang-up is acknowledged.
        try (Socket a = new Socket("127.0.0.1", 9000); Socket b = new Socket("127.0.0.1", 9000)) {
            String me = "&uid=" + from.getUser_id(), peer = "&peer=" + to.getUser_id();
            // Each side logs in with its own id and token first; send() blocks until that socket's
            // matching acknowledgement arrives.
            send(a, "cmd=login" + me + "&sig=" + from.getToken(), "Login");
            send(b, "cmd=login&uid=" + to.getUser_id() + "&sig=" + to.getToken(), "Login");
            // The caller's apply reply carries the numeric call id, which both the accept and the
            // cancel commands must quote.
            Matcher id = Pattern.compile("\"callid\":\"(\\d+)\"").matcher(send(a, "cmd=apply_call" + me + peer, "Apply_Call"));
            id.find();
            // The callee accepts only when answered is true, so the stub can record either an
            // answered or a missed call.
            if (answered) {
                send(b, "cmd=accept_call&uid=" + to.getUser_id() + "&callid=" + id.group(1), "Accept_Call");
            }
            send(a, "cmd=cancel_call" + me + peer + "&callid=" + id.group(1), "Cancel_Call");
        }
    }

    /** The app from its splash screen as the signed-in user: friends synced, IM connected, Home open. */
    static ActivityController<HomeActivity> startHome() {
        // Each poll advances the main looper by 100 ms, until the splash starts its next activity
        // or 10000 ms pass.
        Activity splash = Robolectric.buildActivity(PreLoadingActivity.class).setup().get();
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Assigning inside the condition keeps the captured intent for use after the wait; the
            // lambda can only write through the array.
            return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
        }, 10000);
        // Home is built from the splash's own intent so any extras it set arrive, and it is then
        // given window focus.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup();
        home.windowFocusChanged(true);
        return home;
    }

    /** Home's contacts tab, first row tapped: the friend's profile, loaded. */
    static UserDetailInfoActivity openProfile(HomeActivity home) {
        // Row 0 is taken as the friend, since friends() leaves exactly one friend besides the
        // signed-in user.
        home.findViewById(R.id.contacts_rb).performClick();
        idleUntil(() -> home.findViewById(R.id.lv_content) != null, 5000);
        ListView list = (ListView) home.findViewById(R.id.lv_content);
        list.getAdapter().getView(0, null, list).performClick();
        // peek leaves the intent in the queue for later reads; Robolectric does not launch started
        // activities, so the profile is built from it by hand.
        Intent intent = shadowOf(home).peekNextStartedActivityForResult().intent;
        UserDetailInfoActivity profile = Robolectric.buildActivity(UserDetailInfoActivity.class, intent).setup().get();
        // The profile counts as loaded once its scroll view is visible, waited for up to 10000 ms.
        idleUntil(() -> profile.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE, 10000);
        return profile;
    }

    /** The profile's "发消息": the private chat the manifest routes it to. */
    static ConversationActivity openChat(UserDetailInfoActivity profile) {
        profile.findViewById(R.id.send_message).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        // Resolving through the package manager checks the manifest mapping instead of trusting an
        // explicit component name.
        assertEquals(ConversationActivity.class.getName(), profile.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
    }

    /** The next started activity of that class, skipping others (the app also starts its socket service). */
    static Intent started(Activity from, Class<?> cls) {
        Intent next;
        // Intents for other classes are consumed and dropped; the result is null when the queue
        // runs out first.
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && !cls.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /**
     * Clicks a view by id inside the most recent popup window, then drains the main looper so work
     * posted by the click has run.
     */
    static void clickInPopup(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the last dialog; answers its message. */
    static String confirmDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before the positive click, which may dismiss the dialog, and trimmed
        // so surrounding whitespace does not matter to callers.
        String message = shadowOf(dialog).getMessage().toString().trim();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** Sends a signed line; answers the reply of the given kind (other pushes are skipped). */
    private static String send(Socket s, String line, String ack) throws java.io.IOException {
        // Each read blocks at most 10000 ms, so a silent server ends in a SocketTimeoutException
        // instead of a hang.
        s.setSoTimeout(10000);
        // The line is signed by URLConfigControl and ended with a newline, since replies are read
        // line by line.
        s.getOutputStream().write((URLConfigControl.addSignWithSocket(line) + "\n").getBytes(StandardCharsets.UTF_8));
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        // Replies of other kinds are skipped; a match must carry error "0", and a stream that
        // closes without one fails with "no" plus the kind.
        for (String reply = in.readLine(); reply != null; reply = in.readLine()) {
            if (reply.contains("\"SocketReceiveType_" + ack + "\"")) {
                // Passing the reply as the message prints it whole when its error code is not "0".
                assertEquals(reply, true, reply.contains("\"error\":\"0\""));
                return reply;
            }
        }
        throw new AssertionError("no " + ack);
    }


    /**
     * Requests use the app's own queue for the application context, the same path its screens
     * take.
     */
    private static com.android.volley.RequestQueue queue() {
        return VolleyUtils.getQueue(RuntimeEnvironment.getApplication());
    }

    private static SimpleRequestListener listener(Object[] reply) {
        reply[0] = null;
        return new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                reply[0] = response;
            }
        };
    }

    /**
     * Waits up to 10000 ms for the listener, then fails with the reply's errmsg as the message
     * when its error is not "0".
     */
    private static BaseResponseResult await(Object[] reply) {
        idleUntil(() -> reply[0] != null, 10000);
        BaseResponseResult result = (BaseResponseResult) reply[0];
        assertEquals(result.getErrmsg(), "0", result.getError());
        return result;
    }
}
