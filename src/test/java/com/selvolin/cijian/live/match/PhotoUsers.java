package com.selvolin.cijian.live.match;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selvolin.cijian.live.TestSupport;
import com.selvolin.cijian.live.entity.Me_detailInfo;
import com.selvolin.cijian.live.entity.User_detailInfo;
import com.selvolin.cijian.live.entity.responseFromUrl.BaseResponseResult;
import com.selvolin.cijian.live.entity.responseFromUrl.GetPhoneMatchRecordResponseResult;
import com.selvolin.cijian.live.entity.responseFromUrl.GetPhotoMatchCardsResponseResult;
import com.selvolin.cijian.live.entity.responseFromUrl.MeResponseResult;
import com.selvolin.cijian.live.entity.responseFromUrl.OnlyStringResultResponseResult;
import com.selvolin.cijian.live.im.utils.VolleyUtils;
import com.selvolin.cijian.live.login.control.Register_NetEngineControl;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;
import com.selvolin.cijian.live.match.control.Match_NetEngineControl;
import com.selvolin.cijian.live.me.control.MeControl;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Users on the stub server, made and driven through the app's own request classes. */
final class PhotoUsers {

    private PhotoUsers() {
    }

    static String log() {
        return String.join("\n", TestSupport.serverLog());
    }

    /** Registers a user (gender "男" or "女") with a head image; answers the profile with its token. */
    static Me_detailInfo register(String name, String gender) {
        Context app = RuntimeEnvironment.getApplication();
        String phone = TestSupport.newPhone();
        Register_NetEngineControl.requestCode(VolleyUtils.getQueue(app), "register", phone, listener());
        await();
        Register_NetEngineControl.verifyCodeWhenRegisterWithPhoneNum(VolleyUtils.getQueue(app), phone,
                TestSupport.smsCode(phone, "register"), listener());
        await();
        Bitmap head = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        head.eraseColor(gender.equals("男") ? Color.BLUE : Color.RED);
        Register_NetEngineControl.registerWithAll(VolleyUtils.getQueue(app), phone, "secret123", name, gender, "645408000",
                "北京", "你好", "电影_旅行", head, listener());
        return ((MeResponseResult) await()).getResult();
    }

    /** Logs the user in again, as on another phone: the token the app holds stops working. */
    static void loginElsewhere(Me_detailInfo who) {
        Register_NetEngineControl.loginWithPhoneAndPwd(queue(), who.getPhone_number(), "secret123", listener());
        await();
    }

    /** Makes the user the one the app is logged in as (stored as LoginActivity stores it). */
    static void actAs(Me_detailInfo me) {
        MeControl.getInstance().setMe_detailInfo(me, RuntimeEnvironment.getApplication());
    }

    /** Runs a request as the given user (without storing the login), answering its reply. */
    private static BaseResponseResult as(Me_detailInfo who, Runnable request, boolean mustSucceed) {
        Me_detailInfo was = MeControl.getInstance().getMe_detailInfo();
        MeControl.getInstance().setMe_detailInfo(who);
        request.run();
        BaseResponseResult result = mustSucceed ? await() : awaitAny();
        if (was != null) {
            MeControl.getInstance().setMe_detailInfo(was);
        }
        return result;
    }

    static GetPhoneMatchRecordResponseResult rate(Me_detailInfo who, String targetId, String status) {
        return (GetPhoneMatchRecordResponseResult) as(who,
                () -> Match_NetEngineControl.savePhotoMatchRecord(queue(), targetId, status, listener()), false);
    }

    static List<User_detailInfo> cards(Me_detailInfo who) {
        String gender = who.getGender().equals("男") ? "female" : "male";
        return ((GetPhotoMatchCardsResponseResult) as(who,
                () -> Match_NetEngineControl.requestDetailInfo(queue(), who.getUser_id(), gender, listener()), true)).getResult();
    }

    /** Dislikes, for the user, every card the stub would deal before the given user's card. */
    static void deckStartsWith(Me_detailInfo who, String firstId) {
        List<User_detailInfo> cards;
        while (!(cards = cards(who)).get(0).getUser_id().equals(firstId)) {
            for (int i = 0; i < cards.size() && !cards.get(i).getUser_id().equals(firstId); i++) {
                rate(who, cards.get(i).getUser_id(), "dislike");
            }
        }
    }

    static int likesLeft(Me_detailInfo who) {
        return Integer.parseInt(((OnlyStringResultResponseResult) as(who,
                () -> Match_NetEngineControl.getRemainingLikeCount(queue(), listener()), true)).getResult());
    }

    /** Likes other users (older ones first, new ones when they run out) until the user has n likes left. */
    static void spendLikesDownTo(Me_detailInfo who, int n) {
        int id = Integer.parseInt(who.getUser_id());
        while (likesLeft(who) > n) {
            String target = --id > 100000 ? String.valueOf(id) : register("路人", "男").getUser_id();
            rate(who, target, "like");
        }
    }

    /**
     * Runs the main looper with the clock moving, until the condition holds. The clock must move:
     * a pending layout pass holds back every reply (a sync barrier) until its frame comes.
     */
    static void runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMillis + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger on the view: down, a move by dx, up (dx 0 is a tap). */
    static void drag(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    private static Object[] reply = new Object[1];

    private static com.android.volley.RequestQueue queue() {
        return VolleyUtils.getQueue(RuntimeEnvironment.getApplication());
    }

    private static SimpleRequestListener listener() {
        reply[0] = null;
        return new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                reply[0] = response;
            }
        };
    }

    private static BaseResponseResult awaitAny() {
        runUntil(() -> reply[0] != null, 10000);
        return (BaseResponseResult) reply[0];
    }

    private static BaseResponseResult await() {
        BaseResponseResult result = awaitAny();
        assertEquals(result.getErrmsg(), "0", result.getError());
        return result;
    }
}
