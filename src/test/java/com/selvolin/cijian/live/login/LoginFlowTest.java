/*
 * Robolectric tests of sign-in and session handling against the stub: launch with a stored
 * profile, login with its input checks, forgot and reset password, the splash's friend sync, and
 * forced logout once the stored token is no longer valid. A profile is planted by writing JSON
 * into the "diandian" preferences under "MeDetailInfo", and LoginSupport helpers register users,
 * build screens from captured intents and read toasts and dialogs. After each test settle() runs
 * so outstanding replies arrive before the next test starts.
 */
package com.selvolin.cijian.live.login;

import static com.selvolin.cijian.live.TestSupport.idleUntil;
import static com.selvolin.cijian.live.TestSupport.newPhone;
import static com.selvolin.cijian.live.TestSupport.requestQueues;
import static com.selvolin.cijian.live.TestSupport.smsCode;
import static com.selvolin.cijian.live.login.LoginSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.gson.JsonObject;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.entity.User_detailInfo;
import com.selvolin.cijian.live.im.HomeActivity;
import com.selvolin.cijian.live.im.other.DemoContext;
import com.selvolin.cijian.live.me.LogoutDiaLogActivity;
import com.selvolin.cijian.live.me.control.MeControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Issue 3: launch with a profile, log in, forgot / reset password, splash sync and forced logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * The Robolectric application, whose preferences the tests both write and read.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private void storeProfile(JsonObject me) {
        // commit() writes synchronously, so the profile is stored before the next activity is
        // built.
        app.getSharedPreferences("diandian", Context.MODE_PRIVATE).edit().putString("MeDetailInfo", me.toString()).commit();
    }

    private static void assertStarts(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @After
    public void letRepliesArrive() throws Exception {
        settle();
    }

    @Test
    public void launchWithStoredProfileFetchesConfigAndOpensPreLoading() throws Exception {
        storeProfile(registerUser(newPhone(), "secret1"));
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // With a profile stored the welcome screen starts PreLoadingActivity; the URL config is
        // then polled in preferences for up to 9000 ms until it holds the login endpoint.
        assertStarts(PreLoadingActivity.class, next());
        idleUntil(() -> app.getSharedPreferences("diandian", 0).getString("urlConfig", "").contains("register/login.php"), 9000);
    }

    @Test
    public void loginShowsLengthAndServerErrorsThenStoresProfileAndRestartsAtWelcome() throws Exception {
        String phone = newPhone();
        registerUser(phone, "secret1");
        Activity chooser = Robolectric.buildActivity(RegisterAndLoginActivity.class).setup().get();
        click(chooser, R.id.registerAndLogin_btn_login);
        Activity login = open(next());

        // Checks run in order: a seven-digit phone fails the format check, a five-character
        // password fails the 6 to 16 rule, and "wrong-pw" passes both but is refused by the stub.
        type(login, R.id.login_edit_phone, "1390000");
        assertEquals("手机号格式不正确,请重新输入", toastAfter(login, R.id.login_btn_login));
        type(login, R.id.login_edit_phone, phone);
        type(login, R.id.login_edit_pwd, "12345");
        assertEquals("请输入6至16位的密码", toastAfter(login, R.id.login_btn_login));
        type(login, R.id.login_edit_pwd, "wrong-pw");
        assertEquals("密码错误", toastAfter(login, R.id.login_btn_login));

        type(login, R.id.login_edit_pwd, "secret1");
        click(login, R.id.login_btn_login);
        Intent welcome = next();
        assertStarts(WelcomeActivity.class, welcome);
        // Welcome is started with FLAG_ACTIVITY_CLEAR_TOP and both login screens finish, so the
        // app restarts at Welcome.
        assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(login.isFinishing() && chooser.isFinishing());
        // The stored profile must contain the phone, and the recorded login request must be an
        // HTTPS GET.
        assertTrue(MeControl.getMeDetailInfoSharedPreferences(app).contains(phone));
        assertTrue(lastRequest("register/login.php?phone_number=" + phone).startsWith("HTTP GET https://"));
        open(welcome);
        assertStarts(PreLoadingActivity.class, next());
    }

    @Test
    public void forgotPasswordChecksCodeOnServerAndTheNewPasswordLogsIn() throws Exception {
        String phone = newPhone();
        registerUser(phone, "oldpass1");
        click(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.login_btn_forgetPsw);
        ActivityController<Activity> forgetScreen = controller(next());
        Activity forget = forgetScreen.get();

        // With its first digit dropped the phone is one digit short, so the captcha button keeps
        // its label and no code is sent.
        type(forget, R.id.register_edit_phone, phone.substring(1));
        click(forget, R.id.register_btn_captcha);
        assertEquals("发送验证码", text(forget, R.id.register_btn_captcha));
        type(forget, R.id.register_edit_phone, phone);
        click(forget, R.id.register_btn_captcha);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已发送", text(forget, R.id.register_btn_captcha));
        assertEquals("59秒后可重新获取", text(forget, R.id.register_text_timer));
        String code = smsCode(phone, "change_password");

        // The wrong code is whichever of "000000" and "111111" differs from the real one, so it
        // can never match.
        type(forget, R.id.register_edit_captcha, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", dialogAfter(forget, R.id.reg_btn_next));
        type(forget, R.id.register_edit_captcha, code);
        click(forget, R.id.reg_btn_next);
        // The reset screen receives the phone as the "phone_number" extra.
        Intent resetIntent = next();
        assertEquals(phone, resetIntent.getStringExtra("phone_number"));

        ActivityController<Activity> resetScreen = controller(resetIntent);
        Activity reset = resetScreen.get();
        type(reset, R.id.resetpassword_password_edit, "short");
        assertEquals("请输入6至16位的密码", toastAfter(reset, R.id.reg_btn_next));
        type(reset, R.id.resetpassword_password_edit, "newpass1");
        assertEquals("密码修改成功", toastAfter(reset, R.id.reg_btn_next));
        assertTrue(reset.isFinishing());
        assertTrue(lastRequest("register/reset_password.php?phone_number=" + phone).startsWith("HTTP GET https://"));
        // After the reset the new password logs in with error "0".
        assertEquals("0", loginError(phone, "newpass1"));

        // Advancing the clock 60 seconds ends the countdown on the still-live forget screen,
        // restoring the button's original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("发送验证码", text(forget, R.id.register_btn_captcha));

        // The live queue count is taken before destroying both screens and must then fall by
        // exactly two.
        long queues = requestQueues();
        forgetScreen.destroy();
        resetScreen.destroy();
        idleUntil(() -> requestQueues() == queues - 2, 5000); // each screen stops the queue it made
    }

    @Test
    public void splashSyncsFriendsIntoDemoContextThenOpensHome() throws Exception {
        JsonObject me = registerUser(newPhone(), "secret1");
        String friendId = registerUser(newPhone(), "secret1").get("user_id").getAsString();
        // The friendship is made on the stub with the first user's token.
        call("friend/auto_add_friend", null, "from_uid", me.get("user_id").getAsString(), "to_uid", friendId,
                "token", me.get("token").getAsString());
        // A user with id 999999 is put in DemoContext beforehand; it must be gone after the
        // splash, so the sync replaces the stored users rather than adding to them.
        User_detailInfo stale = new User_detailInfo();
        stale.setUser_id("999999");
        DemoContext.getInstance().insertOrReplaceUserInfos(stale);
        storeProfile(me);

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        open(next());
        assertStarts(HomeActivity.class, next());
        assertNotNull(DemoContext.getInstance().getUserInfosById(friendId));
        assertNull(DemoContext.getInstance().getUserInfosById("999999"));

        me.addProperty("rongyun_token", "expired"); // the IM server rejects the stored token: Home still opens
        storeProfile(me);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        open(next());
        assertStarts(HomeActivity.class, next());
    }

    @Test
    public void splashWithExpiredTokenClearsProfileAndShowsLogoutDialog() throws Exception {
        String phone = newPhone();
        storeProfile(registerUser(phone, "secret1"));
        // The login's result is ignored; only its effect on the stub matters.
        loginError(phone, "secret1"); // logged in elsewhere: the stored token is no longer valid

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Activity splash = open(next());
        Intent dialogIntent = next();
        assertStarts(LogoutDiaLogActivity.class, dialogIntent);
        // The splash finishes and the stored profile is cleared to the empty string before the
        // dialog is shown.
        assertTrue(splash.isFinishing());
        assertEquals("", MeControl.getMeDetailInfoSharedPreferences(app));

        Activity dialog = open(dialogIntent);
        // Back must not close the logout dialog; only its confirm button finishes it, and the
        // screen it starts must then go on to the chooser.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isFinishing());
        click(dialog, R.id.logoutdialog_confirm_button);
        assertTrue(dialog.isFinishing());
        open(next());
        assertStarts(RegisterAndLoginActivity.class, next());
    }
}
