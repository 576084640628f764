/*
 * Robolectric tests that drive a real HomeActivity against the stub server set up by ImFixture.
 * Each test first registers two befriended users, then boots the app from its splash screen into
 * Home and checks the tabs, the bottom-bar entries, the call summary or the contacts list. Two
 * helpers read a TextView's text and compare a tab's bottom drawable by ConstantState rather than
 * by object identity. Checks that depend on replies from the stub or the IM connection poll with
 * idleUntil instead of asserting at once.
 */
package com.selvolin.cijian.live.im;

import static com.selvolin.cijian.live.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseApplication;
import com.selvolin.cijian.live.entity.Me_detailInfo;
import com.selvolin.cijian.live.entity.User_detailInfo;
import com.selvolin.cijian.live.im.other.DemoContext;
import com.selvolin.cijian.live.match.MatchActivity;
import com.selvolin.cijian.live.match.PhotoCardMatchActivity;
import com.selvolin.cijian.live.me.control.TXControl;
import com.selvolin.cijian.live.me.fragment.MeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import io.rong.imkit.RongIM;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * getCompoundDrawables returns left, top, right, bottom, so index 3 is the bottom drawable; a
     * tab counts as underlined when it comes from im_home_tab_checked, and a missing bottom
     * drawable throws here instead of returning false.
     */
    private static boolean underlined(Activity a, int tab) {
        return ((RadioButton) a.findViewById(tab)).getCompoundDrawables()[3].getConstantState()
                == ContextCompat.getDrawable(a, R.drawable.im_home_tab_checked).getConstantState();
    }

    @Test
    public void homeTabsBottomBarEntriesAvLoginAndBackKey() {
        // Element 0 is the signed-in user held by MeControl; the AV login wait below matches this
        // user's id.
        Me_detailInfo me = ImFixture.friends()[0];
        HomeActivity home = ImFixture.startHome().get();
        assertEquals("电电", home.getSupportActionBar().getTitle().toString());
        assertTrue(RongIM.getInstance().getRongIMClient().isConnected());

        // Clicking the contacts button moves the pager to page 1, and moving the pager back to
        // page 0 re-checks the conversation button, so bar and pager are expected to follow each
        // other both ways.
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_view_pager);
        home.findViewById(R.id.contacts_rb).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(underlined(home, R.id.contacts_rb));
        pager.setCurrentItem(0);
        assertTrue(((RadioButton) home.findViewById(R.id.conversation_rb)).isChecked());
        assertTrue(underlined(home, R.id.conversation_rb));

        // The fragment tagged "mMeFragment" may take a while to appear, so the test waits up to
        // 5000 ms; once it shows, the pager and the tab radio group must both be gone.
        home.findViewById(R.id.me).performClick();
        idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("mMeFragment") instanceof MeFragment, 5000);
        assertEquals(View.VISIBLE, home.findViewById(R.id.me_fragment).getVisibility());
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tab_rg).getVisibility());
        // The chat entry undoes that swap: the fragment container is hidden and the pager shows
        // again.
        home.findViewById(R.id.chat).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.me_fragment).getVisibility());
        assertEquals(View.VISIBLE, pager.getVisibility());

        // Match is started for a result, so it is read from the for-result queue; the add-user
        // item is searched with ImFixture.started, which drops other starts in between.
        home.findViewById(R.id.match).performClick();
        assertEquals(MatchActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        home.findViewById(R.id.add_user_item).performClick();
        assertTrue(ImFixture.started(home, PhotoCardMatchActivity.class) != null);

        // AV login with the stub's TX config
        idleUntil(() -> TXControl.getInstance().getTxConfig() != null
                && me.getUser_id().equals(TXControl.getInstance().getTxConfig().getUser_identifier()), 10000);
        // Each wait allows 10000 ms: first for the TX config to carry this user's id, then for the
        // application's AV control to hold a context.
        idleUntil(() -> ((BaseApplication) home.getApplication()).getQavsdkControl().hasAVContext(), 10000);

        // notifications are on by default: back only disconnects IM
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back goes straight to onKeyDown, not through the window; the IM client must then be
        // disconnected and Home finishing.
        assertFalse(RongIM.getInstance().getRongIMClient().isConnected());
        assertTrue(home.isFinishing());
    }

    @Test
    public void callSummaryShowsStubTotalsAndOpensCallLog() throws Exception {
        Me_detailInfo[] users = ImFixture.friends();
        // One answered call from the signed-in user to the friend is recorded on the stub before
        // Home opens; since it is hung up at once, the expected summary is one person and zero
        // minutes.
        ImFixture.call(users[0], users[1], true);
        HomeActivity home = ImFixture.startHome().get();
        // The summary text is polled for up to 10000 ms until it matches exactly.
        idleUntil(() -> text(home, R.id.rc_conversation_content).equals("你与1人和你通话0分钟"), 10000);
        home.findViewById(R.id.item_conversation_call_log).performClick();
        assertTrue(ImFixture.started(home, ConversationLogActivity.class) != null);
    }

    @Test
    public void contactsListFriendsWithoutMeOpenProfileAndRefresh() {
        Me_detailInfo friend = ImFixture.friends()[1];
        HomeActivity home = ImFixture.startHome().get();
        home.findViewById(R.id.contacts_rb).performClick();
        idleUntil(() -> home.findViewById(R.id.tv_number) != null, 5000);
        // The store holds both users, yet the label reads one contact: the list is expected to
        // leave out the signed-in user.
        assertEquals(2, DemoContext.getInstance().getFriendList().size()); // me too
        assertEquals("1位联系人", text(home, R.id.tv_number));

        ListView list = (ListView) home.findViewById(R.id.lv_content);
        // Row 0 is built straight from the adapter; name, city and signature are the values
        // register() sent for the friend, while the age is only checked for being digits.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小红", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
        assertEquals("上海", ((TextView) row.findViewById(R.id.user_location)).getText().toString());
        assertEquals("你好呀", ((TextView) row.findViewById(R.id.user_sign)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.user_age)).getText().toString().matches("\\d+"));

        row.performClick();
        ShadowActivity.IntentForResult detail = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(UserDetailInfoActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(friend.getUser_id(), detail.intent.getStringExtra("userId"));
        assertTrue(detail.intent.getBooleanExtra("hasFootBar", false));

        // coming back re-reads the store
        DemoContext.getInstance().deleteUserInfo(friend.getUser_id());
        // The result is RESULT_CANCELED with no data, so the refresh must not depend on an OK
        // result; with the friend deleted the label drops from one contact to zero.
        shadowOf(home).receiveResult(detail.intent, Activity.RESULT_CANCELED, null);
        assertEquals("0位联系人", text(home, R.id.tv_number));

        // a mutual like stores the new friend and broadcasts: the list grows
        User_detailInfo other = new User_detailInfo();
        // The id is "8" plus nanoTime modulo 100000000, e.g. 123456789012 gives 56789012 and the
        // id "856789012", so repeated runs are unlikely to reuse an id.
        other.setUser_id("8" + System.nanoTime() % 100000000);
        other.setName("小兰");
        other.setBirthday(ImFixture.BIRTHDAY);
        DemoContext.getInstance().insertOrReplaceUserInfos(other);
        // Only the broadcast signals the change; the label must return to one contact within 5000
        // ms.
        home.sendBroadcast(new Intent("com.selvolin.cijian.live.TO_BECOME_A_GOOD_FRIEND"));
        idleUntil(() -> text(home, R.id.tv_number).equals("1位联系人"), 5000);
    }
}
