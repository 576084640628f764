package com.selvolin.cijian.live.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupWindow;

import com.android.volley.RequestQueue;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.TestSupport;
import com.selvolin.cijian.live.entity.Me_detailInfo;
import com.selvolin.cijian.live.entity.responseFromUrl.BaseResponseResult;
import com.selvolin.cijian.live.entity.responseFromUrl.MeResponseResult;
import com.selvolin.cijian.live.im.HomeActivity;
import com.selvolin.cijian.live.im.utils.VolleyUtils;
import com.selvolin.cijian.live.login.control.Register_NetEngineControl;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;
import com.selvolin.cijian.live.me.control.MeControl;
import com.selvolin.cijian.live.utils.crop.CropImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Consumer;

/** A fresh user on the stub server, registered and logged in through the app's own request classes. */
final class MeUser {

    static final String PASSWORD = "secret123";
    /** 1990-06-15 (Gemini), in seconds as the date picker gives it. */
    static final String BIRTHDAY = "645408000";

    private MeUser() {
    }



    /** Registers a male user and stores the profile the way LoginActivity does. */
    static Me_detailInfo signIn() {
        Context app = RuntimeEnvironment.getApplication();
        RequestQueue q = VolleyUtils.getQueue(app);
        String phone = TestSupport.newPhone();
        Bitmap head = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        head.eraseColor(Color.BLUE);
        assertEquals("0", reply(l -> Register_NetEngineControl.requestCode(q, "register", phone, l)).getError());
        assertEquals("0", reply(l -> Register_NetEngineControl.verifyCodeWhenRegisterWithPhoneNum(q, phone,
                TestSupport.smsCode(phone, "register"), l)).getError());
        MeResponseResult done = (MeResponseResult) reply(l -> Register_NetEngineControl.registerWithAll(q, phone,
                PASSWORD, "小明", "男", BIRTHDAY, "北京", "你好", "电影_旅行", head, l));
        MeControl.getInstance().setMe_detailInfo(done.getResult(), app);
        return done.getResult();
    }

    /** Logs in again on the stub; answers its reply. */
    static MeResponseResult login(String phone, String password) {
        return (MeResponseResult) reply(l -> Register_NetEngineControl.loginWithPhoneAndPwd(
                VolleyUtils.getQueue(RuntimeEnvironment.getApplication()), phone, password, l));
    }

    /** Home, its "me" tab, then the tab's entry; answers the screen that entry opens. */
    static <T extends Activity> T openFromMeTab(int entryId) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the starts Home made on its own
        }
        home.findViewById(entryId).performClick();
        return follow(home);
    }

    /** Starts the screen the given one opened last, the way Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** After a picker's "picture": the gallery answers a picture of one colour, the crop screen crops it. */
    static void galleryAndCrop(Activity screen, int color) throws IOException {
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, galleryPicture(color));
        crop(screen);
    }

    /** The gallery's answer: a picture of one colour. */
    static Intent galleryPicture(int color) throws IOException {
        File png = File.createTempFile("gallery", ".png");
        Bitmap picture = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setData(Uri.fromFile(png));
    }

    /** The crop screen that the given one started crops its picture and answers. */
    static void crop(Activity screen) {
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Whether the stub server logged a line that starts with the given text. */
    static boolean serverLogged(String start) {
        return TestSupport.serverLog().stream()
                .anyMatch(line -> line.startsWith(start));
    }

    private static BaseResponseResult reply(Consumer<SimpleRequestListener> request) {
        Object[] reply = new Object[1];
        request.accept(new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                reply[0] = response;
            }
        });
        TestSupport.idleUntil(() -> reply[0] != null, 10000);
        return (BaseResponseResult) reply[0];
    }
}
