/*
 * Exercises the settings screens under the Me tab through Robolectric: cache size and clearing,
 * password and phone changes against the test server, notification and do-not-disturb switches,
 * and logging out. Results are read back from GlobalConfig, MeControl, the Rong IM client, toasts
 * and alert dialogs; server calls are awaited with idleUntil. quietHours idles the main looper so
 * the Rong callback runs before its answer is read.
 */
package com.selvolin.cijian.live.me;

import static com.selvolin.cijian.live.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.TestSupport;
import com.selvolin.cijian.live.entity.Me_detailInfo;
import com.selvolin.cijian.live.login.RegisterAndLoginActivity;
import com.selvolin.cijian.live.login.WelcomeActivity;
import com.selvolin.cijian.live.me.control.MeControl;
import com.selvolin.cijian.live.me.utils.SDCardUtils;
import com.selvolin.cijian.live.utils.GlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

@RunWith(RobolectricTestRunner.class)
public class MeSettingsTest {

    /**
     * Robolectric's application context, used to read the stored settings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Reads the newest alert dialog; it fails if none has been shown.
     */
    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim();
    }

    private static AccountSafeActivity openAccountSafe() {
        // Account safety is reached from the settings screen, which follow builds from its started
        // intent.
        SystemSetupActivity setup = MeUser.openFromMeTab(R.id.me_setup_layout);
        setup.findViewById(R.id.system_accountsafe_layout).performClick();
        return MeUser.follow(setup);
    }

    @Test
    public void cacheShowsWholeMegabytesAndClears() throws Exception {
        MeUser.signIn();
        new File(SDCardUtils.IMAGE_DIR).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(SDCardUtils.IMAGE_DIR, "big.jpg"))) {
            // 3670016 bytes is 3.5 MiB, which the screen rounds up and shows as 4 M.
            out.write(new byte[3670016]); // 3.5 MiB
        }
        SystemSetupActivity setup = MeUser.openFromMeTab(R.id.me_setup_layout);
        TextView size = (TextView) setup.findViewById(R.id.cacheLength);
        assertEquals("4 M", size.getText().toString());

        setup.findViewById(R.id.system_clearMemory_layout).performClick();
        assertEquals("已清除全部缓存", ShadowToast.getTextOfLatestToast());
        // Clearing must reset both the shown size and the length read from the cache folder to
        // zero.
        assertEquals("0 M", size.getText().toString());
        assertEquals(0, SDCardUtils.readFileLength());
    }

    @Test
    public void passwordChangeNeedsTheOldOneAndTheNewOneLogsIn() {
        Me_detailInfo me = MeUser.signIn();
        AccountSafeActivity safe = openAccountSafe();
        String phone = me.getPhone_number();
        // The phone shows the first three digits, four stars, then the rest from index 7, so
        // 12345678901 becomes 123****8901.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7),
                ((TextView) safe.findViewById(R.id.system_updatephone_textview)).getText().toString());
        safe.findViewById(R.id.system_updatepassword_layout).performClick();
        UpdatePasswordActivity change = MeUser.follow(safe);

        // A five-character old password is under the six-to-sixteen range and is refused before
        // any request.
        type(change, R.id.system_oldpassword_edit, "12345");
        type(change, R.id.system_newpassword_edit, "newpass456");
        change.findViewById(R.id.reg_btn_next).performClick();
        assertEquals("请输入6至16位的密码", dialogMessage());

        // A wrong password of valid length goes to the server, which answers with a toast and
        // keeps the screen open.
        type(change, R.id.system_oldpassword_edit, "wrongpass1");
        change.findViewById(R.id.reg_btn_next).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());

        type(change, R.id.system_oldpassword_edit, MeUser.PASSWORD);
        change.findViewById(R.id.reg_btn_next).performClick();
        idleUntil(change::isFinishing, 10000);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // An error of "0" means the login worked, so only the new password logs in.
        assertEquals("0", MeUser.login(phone, "newpass456").getError());
        assertNotEquals("0", MeUser.login(phone, MeUser.PASSWORD).getError());
        assertTrue(MeUser.serverLogged("HTTP GET https://api.sample-host.example/tunshu/user/update_password.php?user_id="
                + me.getUser_id() + "&"));
    }

    @Test
    public void phoneChangeTakesAChangePhoneSmsCode() {
        MeUser.signIn();
        AccountSafeActivity safe = openAccountSafe();
        safe.findViewById(R.id.system_updatephone_layout).performClick();
        UpdatePhoneNumberActivity change = MeUser.follow(safe);

        String phone = TestSupport.newPhone();
        type(change, R.id.register_edit_phone, phone);
        Button send = (Button) change.findViewById(R.id.register_btn_captcha);
        send.performClick();
        assertEquals("已发送", send.getText().toString());
        // The test server's code for this phone and the change_phone purpose.
        String code = TestSupport.smsCode(phone, "change_phone");

        // Either 000000 or 111111 is used so the wrong code always differs from the real one.
        type(change, R.id.register_edit_captcha, code.equals("000000") ? "111111" : "000000");
        change.findViewById(R.id.reg_btn_next).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        assertEquals("验证码错误", dialogMessage());

        type(change, R.id.register_edit_captcha, code);
        change.findViewById(R.id.reg_btn_next).performClick();
        idleUntil(change::isFinishing, 10000);
        assertEquals("修改手机号成功", ShadowToast.getTextOfLatestToast());
        // The stored profile must hold the new phone, and the new phone must log in with the old
        // password.
        assertEquals(phone, MeControl.getInstance().getMe_detailInfo().getPhone_number());
        assertEquals("0", MeUser.login(phone, MeUser.PASSWORD).getError());
    }

    @Test
    public void messageAlertsAndDoNotDisturbAreKept() {
        MeUser.signIn();
        SystemSetupActivity setup = MeUser.openFromMeTab(R.id.me_setup_layout);
        setup.findViewById(R.id.system_messageAlert_layout).performClick();
        MessageAlertSetupActivity alerts = MeUser.follow(setup);
        Switch receive = (Switch) alerts.findViewById(R.id.receive_notification);
        // Notifications start on, so one click turns them off.
        assertTrue(receive.isChecked());
        receive.performClick();
        assertFalse(GlobalConfig.getReceiveNotification(app));
        // Turning notifications off hides the accountsafe view.
        assertEquals(View.GONE, alerts.findViewById(R.id.accountsafe).getVisibility());
        alerts.findViewById(R.id.message_details).performClick();
        assertFalse(GlobalConfig.getMessageDetails(app));

        setup.findViewById(R.id.system_disturbance_layout).performClick();
        DisturbanceSetupActivity quiet = MeUser.follow(setup);
        Switch dnd = (Switch) quiet.findViewById(R.id.disturbance_switch);
        dnd.performClick();
        assertTrue(GlobalConfig.getDisturbanceSwitch(app));
        // Quiet hours start at 23:00 and last 540 minutes, nine hours, ending at 08:00.
        assertEquals("23:00:00 540", quietHours());
        dnd.performClick();
        assertFalse(GlobalConfig.getDisturbanceSwitch(app));
        // Turning the switch off clears the quiet hours, so the start is null and the span 0.
        assertEquals("null 0", quietHours());
    }

    private static String quietHours() {
        // A one-element array lets the callback hand back its answer.
        String[] got = new String[1];
        RongIM.getInstance().getRongIMClient().getNotificationQuietHours(
                new RongIMClient.GetNotificationQuietHoursCallback() {
                    @Override
                    public void onSuccess(String startTime, int spanMinutes) {
                        got[0] = startTime + " " + spanMinutes;
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        // The callback runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // Stays null if onError is called or no callback arrives.
        return got[0];
    }

    @Test
    public void logOutClearsProfileAndSettingsAndReturnsToTheChooser() {
        MeUser.signIn();
        // Do-not-disturb is turned on first so the test can see logout reset it.
        GlobalConfig.setDisturbanceSwitch(app, true);
        SystemSetupActivity setup = MeUser.openFromMeTab(R.id.me_setup_layout);
        setup.findViewById(R.id.system_exit_layout).performClick();

        assertTrue(setup.isFinishing());
        // The stored profile in shared preferences must be an empty string.
        assertEquals("", MeControl.getMeDetailInfoSharedPreferences(app));
        assertFalse(GlobalConfig.getDisturbanceSwitch(app));
        // The quit flag is set, and the welcome screen then goes on to the login chooser.
        assertTrue(GlobalConfig.getIsQuit(app));
        WelcomeActivity welcome = MeUser.follow(setup);
        idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null, 10000);
        assertEquals(RegisterAndLoginActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // Reloading from empty preferences must leave no profile in MeControl.
        MeControl.getMeDetailInfoSharedPreferencesToInstance(app); // nothing is stored now
        assertNull(MeControl.getInstance().getMe_detailInfo());
    }
}
