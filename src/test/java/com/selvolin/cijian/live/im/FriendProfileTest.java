/*
 * Robolectric tests of UserDetailInfoActivity, opened from the home screen on a friend from
 * ImFixture. They cover what the profile shows, when its call button starts PhoneActivity or is
 * refused, and what the menu's report and unmatch do on the stub server, in the Rong IM client and
 * in the contact count. Each test starts from ImFixture's users and home screen. Asynchronous
 * results are awaited by idling the main looper until the expected toast text appears.
 */
package com.selvolin.cijian.live.im;

import static com.selvolin.cijian.live.TestSupport.idleUntil;
import static com.selvolin.cijian.live.TestSupport.serverLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.entity.Me_detailInfo;
import com.selvolin.cijian.live.im.other.DemoContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

@RunWith(RobolectricTestRunner.class)
public class FriendProfileTest {

    /**
     * Reads the text of the TextView with that id on the profile.
     */
    private static String text(UserDetailInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsFriendAndFooterCallsOrMessages() {
        Me_detailInfo friend = ImFixture.friends()[1];
        UserDetailInfoActivity profile = ImFixture.openProfile(ImFixture.startHome().get());
        assertEquals("小红", text(profile, R.id.me_name_textView));
        assertEquals("双鱼座", text(profile, R.id.me_constellation_text));
        assertEquals("上海", text(profile, R.id.me_location_text));
        assertEquals("你好呀", text(profile, R.id.me_sginature_text));
        ViewGroup tags = (ViewGroup) profile.findViewById(R.id.tagswrap);
        // Reads the tag at child index 1 of the tag wrap view.
        assertEquals("旅行", ((TextView) tags.getChildAt(1)).getText().toString());
        // no back images: the head image is the one page, without dots
        assertEquals(1, ((ViewPager) profile.findViewById(R.id.viewPager)).getAdapter().getCount());
        // An empty dot container means no page indicator was built for the single page.
        assertEquals(0, ((ViewGroup) profile.findViewById(R.id.viewPagerDot)).getChildCount());

        profile.findViewById(R.id.call_phone).performClick();
        // Idling runs work the click posted, so the started activity is recorded before it is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent call = ImFixture.started(profile, PhoneActivity.class);
        // The call intent carries the friend's id and isCall set to true.
        assertEquals(friend.getUser_id(), call.getStringExtra("user_id"));
        assertTrue(call.getBooleanExtra("isCall", false));

        // The chat opened from the profile is titled with the friend's name.
        assertEquals("小红", ImFixture.openChat(profile).getSupportActionBar().getTitle().toString());
    }

    @Test
    public void callIsRefusedOfflineOrWhenBlacklisted() {
        Me_detailInfo friend = ImFixture.friends()[1];
        UserDetailInfoActivity profile = ImFixture.openProfile(ImFixture.startHome().get());
        RongIMClient im = RongIM.getInstance().getRongIMClient();

        // Once the friend is blacklisted, the call is refused with the unmatched toast.
        im.addToBlacklist(friend.getUser_id(), null);
        profile.findViewById(R.id.call_phone).performClick();
        idleUntil(() -> "呼叫失败，对方已解除匹配".equals(ShadowToast.getTextOfLatestToast()), 5000);

        // While disconnected, the call is refused with the network toast; afterwards no
        // PhoneActivity start is found for either attempt.
        RongIM.getInstance().disconnect();
        profile.findViewById(R.id.call_phone).performClick();
        idleUntil(() -> "当前网络状况不佳，请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertNull(ImFixture.started(profile, PhoneActivity.class));
    }

    @Test
    public void reportReachesTheStubAndUnmatchDeletesTheFriendEverywhere() throws Exception {
        Me_detailInfo[] users = ImFixture.friends();
        String friendId = users[1].getUser_id();
        HomeActivity home = ImFixture.startHome().get();
        UserDetailInfoActivity profile = ImFixture.openProfile(home);
        RongIMClient im = RongIM.getInstance().getRongIMClient();
        // A message sent first gives a conversation and history that the unmatch step must remove.
        im.sendMessage(Conversation.ConversationType.PRIVATE, friendId, TextMessage.obtain("hi"), null, null, null);

        // The menu button opens a popup; report is picked first, then a reason.
        profile.findViewById(R.id.reg_btn_next).performClick();
        ImFixture.clickInPopup(R.id.photopicker_report_btn);
        ImFixture.clickInPopup(R.id.photopicker_fake_btn);
        idleUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The stub logs each report with its JSON body; the from_uid and to_uid fragment
        // identifies this one.
        String report = "\"from_uid\":\"" + users[0].getUser_id() + "\",\"to_uid\":\"" + friendId + "\"";
        assertTrue(serverLog().stream()
                .anyMatch(line -> line.startsWith("REPORT") && line.contains(report)));

        profile.findViewById(R.id.reg_btn_next).performClick();
        ImFixture.clickInPopup(R.id.photopicker_disconnect_btn);
        // The dialog's message is checked before the unmatch result is awaited.
        assertEquals("确定要解除匹配么？", ImFixture.confirmDialog());
        idleUntil(() -> "好友解除成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Unmatching finishes the profile, drops the friend from DemoContext and empties the IM
        // conversation list and message history.
        assertTrue(profile.isFinishing());
        assertNull(DemoContext.getInstance().getUserInfosById(friendId));
        assertTrue(im.getConversationList().isEmpty());
        assertTrue(im.getLatestMessages(Conversation.ConversationType.PRIVATE, friendId, 10).isEmpty());
        // the stub no longer has them as friends
        assertEquals("120", ImFixture.stub("friend/delete_friend", users[0],
                "from_uid=" + users[0].getUser_id() + "&to_uid=" + friendId));

        // back on Home, the contacts list shrinks
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, 0, null);
        // The result delivered to home's pending startActivityForResult (code 0, no data) lets
        // home show the new count: zero contacts.
        assertEquals("0位联系人", ((TextView) home.findViewById(R.id.tv_number)).getText().toString());
    }
}
