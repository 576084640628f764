package com.selvolin.cijian.live.login;

import static com.selvolin.cijian.live.TestSupport.idleUntil;
import static com.selvolin.cijian.live.TestSupport.serverLog;
import static com.selvolin.cijian.live.TestSupport.smsCode;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvolin.cijian.live.login.utils.AESEncoder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Screen steps and stub-server calls shared by the login and register tests. */
final class LoginSupport {

    private LoginSupport() {
    }

    /** The next activity the app starts (from an activity or the application); the clock runs on meanwhile. */
    static Intent next() {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
        }, 10000);
        return found[0];
    }

    /** Lets replies on their way arrive: Volley's one static queue parks a request behind an identical one in flight. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static <T extends Activity> T open(Intent intent) throws Exception {
        return LoginSupport.<T>controller(intent).get();
    }

    /** The set-up screen the intent names, held by its controller so a test can destroy it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> controller(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    static View root(Object screen) {
        return screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
    }

    static void type(Object screen, int id, String text) {
        ((EditText) root(screen).findViewById(id)).setText(text);
    }

    static String text(Object screen, int id) {
        return ((TextView) root(screen).findViewById(id)).getText().toString();
    }

    static void click(Object screen, int id) {
        root(screen).findViewById(id).performClick();
    }

    static String toastAfter(Object screen, int id) {
        ShadowToast.reset();
        click(screen, id);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    static String dialogAfter(Object screen, int id) {
        ShadowAlertDialog.reset();
        click(screen, id);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Taps the view and returns the content of the pop-up it opens. */
    static View popup(Activity screen, int id) {
        click(screen, id);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window.isShowing() ? window.getContentView() : null;
    }

    // ----- the stub server -----

    /** The stub's log line ("HTTP GET https://host/path?...") of the last request that contains the part. */
    static String lastRequest(String part) {
        String found = null;
        for (String line : serverLog()) {
            if (line.startsWith("HTTP ") && line.contains(part)) found = line;
        }
        return found;
    }

    /** A signed call to the API (multipart with the image when one is given); its JSON reply. */
    static JsonObject call(String path, byte[] image, String... params) throws Exception {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            query.append(i == 0 ? "?" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        String url = AESEncoder.getAESEncodeStrWithString("http://api.liveapp.example/tunshu/" + path + ".php" + query);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (image != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
            try (OutputStream out = c.getOutputStream()) {
                out.write(("--b0\r\nContent-Disposition: form-data; name=\"image\"; filename=\"a.jpg\"\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                out.write(image);
                out.write("\r\n--b0--\r\n".getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    /** A user made on the stub (code, verify, register); its "me" record (user_id, token, ...). */
    static JsonObject registerUser(String phone, String password) throws Exception {
        call("register/get_captcha", null, "type", "register", "phone_number", phone);
        call("register/verify_captcha_register", null, "phone_number", phone, "captcha", smsCode(phone, "register"));
        return registerVerified(phone, password);
    }

    /** The register call alone, for a phone whose code was verified already. */
    static JsonObject registerVerified(String phone, String password) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return call("register/register", jpeg.toByteArray(), "account", phone, "password", password,
                "account_type", "phone", "name", "u" + phone.substring(7), "gender", "女", "birthday", "800000000",
                "location", "上海", "signature", "hi", "label", "初来乍到").getAsJsonObject("result");
    }

    static String loginError(String phone, String password) throws Exception {
        return call("register/login", null, "phone_number", phone, "password", password).get("error").getAsString();
    }
}
