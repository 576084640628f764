/*
 * Drives the AV-context login screen and its helper screens through Robolectric: adding an
 * identifier and signature, tapping it to start the AV context and open the room screen, editing
 * appid and uid from the menu, and checking the Weibo share activity is declared. Because
 * Robolectric does not deliver results between screens by itself, openForResult builds the started
 * screen from its intent and the tests pass each result back with receiveResult. Waits on the AV
 * context use TestSupport.idleUntil with a 5000 limit.
 */
package com.selvolin.cijian.live.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.TestSupport;
import com.selvolin.cijian.live.base.BaseApplication;
import com.selvolin.cijian.live.match.activity.AddNewQQActivity;
import com.selvolin.cijian.live.match.activity.CreateRoomActivity;
import com.selvolin.cijian.live.match.activity.ModifyAppidUidActivity;
import com.selvolin.cijian.live.match.activity.StartContextActivity;
import com.selvolin.cijian.live.match.sharedactivity.WBShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartContextTest {

    /** Follows the screen the given one started for a result, fills it in, and hands its result back. */
    private static <T extends Activity> T openForResult(Activity from, Class<T> expected) {
        // Reads the next activity the source started for a result; it fails here if nothing was
        // started.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        // setup runs the screen through create, start and resume, so its views can be filled in at
        // once.
        return Robolectric.buildActivity(expected, started.intent).setup().get();
    }

    @Test
    public void addAnIdentifierThenTapItToStartTheAvContextAndOpenTheRoomScreen() {
        ActivityController<StartContextActivity> controller = Robolectric.buildActivity(StartContextActivity.class).setup();
        StartContextActivity login = controller.get();
        ListView list = (ListView) login.findViewById(R.id.identifier_list);
        // A fresh list holds only the add entry.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("添加identifier", list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);
        AddNewQQActivity add = openForResult(login, AddNewQQActivity.class);
        ((EditText) add.findViewById(R.id.add_new_qq_identifier)).setText("user1");
        add.findViewById(R.id.add_new_qq_save).performClick();
        // Saving with the signature still empty must toast and keep the screen open.
        assertEquals("identifier和签名都不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.add_new_qq_usersig)).setText("sig-of-user1");
        add.findViewById(R.id.add_new_qq_save).performClick();
        assertTrue(add.isFinishing());
        // The add screen's own intent and result code are handed back to the login screen, which
        // is what adds the new row.
        shadowOf(login).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
        // The new identifier goes above the add entry, giving two rows with user1 at index 0.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("user1", list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);
        // The room screen opens only after the context exists and the start step has ended, so
        // both are awaited.
        TestSupport.idleUntil(() -> ((BaseApplication) login.getApplication()).getQavsdkControl().hasAVContext()
                && !((BaseApplication) login.getApplication()).getQavsdkControl().getIsInStartContext(), 5000);
        CreateRoomActivity room = openForResult(login, CreateRoomActivity.class);
        // The room screen shows the identifier it was given, proving the tapped row was passed on.
        assertEquals("当前identifier：user1", ((TextView) room.findViewById(R.id.create_room_identifier)).getText().toString());
        ((EditText) room.findViewById(R.id.create_room_id)).setText("1234");
        room.findViewById(R.id.create_room_enter).performClick();
        TestSupport.idleUntil(() -> "已进入房间1234".equals(
                ((TextView) room.findViewById(R.id.create_room_status)).getText().toString()), 5000);

        // back from the room screen stops the context
        shadowOf(login).receiveResult(room.getIntent(), Activity.RESULT_CANCELED, null);
        // A cancelled result from the room screen must end with the context gone.
        TestSupport.idleUntil(() -> !((BaseApplication) login.getApplication()).getQavsdkControl().hasAVContext(), 5000);
    }

    @Test
    public void theMenuChangesAppidAndUidAndSwitchesToTheTestEnvironmentOnce() {
        StartContextActivity login = Robolectric.buildActivity(StartContextActivity.class).setup().get();
        // The uid_add item must open the appid and uid editor for a result.
        login.onOptionsItemSelected(new RoboMenuItem(R.id.uid_add));
        ModifyAppidUidActivity modify = openForResult(login, ModifyAppidUidActivity.class);
        ((EditText) modify.findViewById(R.id.modify_appid)).setText("1400012345");
        ((EditText) modify.findViewById(R.id.modify_uid)).setText("8000");
        modify.findViewById(R.id.modify_appid_uid_save).performClick();
        assertTrue(modify.isFinishing());
        // A fresh copy of the editor shows the saved appid, which shows the value is stored beyond
        // the closed screen.
        ModifyAppidUidActivity reopened = Robolectric.buildActivity(ModifyAppidUidActivity.class).setup().get();
        assertEquals("1400012345", ((EditText) reopened.findViewById(R.id.modify_appid)).getText().toString());

        RoboMenuItem mode = new RoboMenuItem(R.id.action_changemode);
        // Switching to the test environment toasts and disables its menu item, so it can be used
        // only once.
        login.onOptionsItemSelected(mode);
        assertEquals("测试环境", ShadowToast.getTextOfLatestToast());
        assertFalse(mode.isEnabled());

        // The add item opens the same add-identifier screen as the list's add entry.
        login.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        openForResult(login, AddNewQQActivity.class);
    }

    @Test
    public void theWeiboShareCallbackIsDeclared() {
        // Resolving the Weibo SDK request action inside this package must find the share activity,
        // so the manifest declares it with that intent filter.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(
                new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY").setPackage("com.selvolin.cijian.live"), 0);
        assertEquals(WBShareActivity.class.getName(), info.activityInfo.name);
    }
}
