/*
 * Robolectric tests of the one-to-one chat reached from Home through the friend's profile, with
 * ImFixture supplying the users and the navigation. The local send() types into the input and
 * clicks send, then takes an emptied input as the sign the message went out. The tests cover the
 * message list and the chats tab, clearing a chat and unmatching through the chat's menu, and an
 * unmatch the stub refuses.
 */
package com.selvolin.cijian.live.im;

import static com.selvolin.cijian.live.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.entity.Me_detailInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {

    /**
     * send waits up to 5000 ms for the input box to empty after the click.
     */
    private static void send(ConversationActivity chat, String text) {
        EditText input = (EditText) chat.findViewById(R.id.conversation_input);
        input.setText(text);
        chat.findViewById(R.id.conversation_send).performClick();
        idleUntil(() -> input.getText().length() == 0, 5000);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void sentMessageShowsInChatAndInChatsTab() {
        ImFixture.friends();
        ActivityController<HomeActivity> home = ImFixture.startHome();
        ConversationActivity chat = ImFixture.openChat(ImFixture.openProfile(home.get()));
        send(chat, "周末去看电影吗");
        ListView messages = (ListView) chat.findViewById(R.id.conversation_message_list);
        // The chat must hold exactly the one message just sent.
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("周末去看电影吗", text(messages.getAdapter().getView(0, null, messages), R.id.conversation_message_text));

        // back on Home: the chats tab lists it under the friend's name, and a tap reopens the chat
        home.pause().resume();
        // The conversation list fragment is found by type among Home's fragments, and its ListView
        // is taken as the first child of the fragment's root view.
        ListView chats = (ListView) ((ViewGroup) home.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ConversationListFragment).findFirst().get().getView()).getChildAt(0);
        assertEquals(1, chats.getAdapter().getCount());
        View row = chats.getAdapter().getView(0, null, chats);
        // The row title only has to start with the friend's name; text2 carries the last message.
        assertTrue(text(row, android.R.id.text1).startsWith("小红"));
        assertEquals("周末去看电影吗", text(row, android.R.id.text2));
        // The tap may start other intents first, so the loop skips those without a data URI; the
        // first one with data must resolve to ConversationActivity.
        chats.performItemClick(row, 0, 0);
        Intent reopen;
        do {
            reopen = shadowOf(home.get()).getNextStartedActivity();
        } while (reopen.getData() == null);
        assertEquals(ConversationActivity.class.getName(),
                home.get().getPackageManager().resolveActivity(reopen, 0).activityInfo.name);
    }

    @Test
    public void chatMenuClearsTheChatThenUnmatches() {
        Me_detailInfo[] users = ImFixture.friends();
        // users[1] is the friend, so friendId is the target of both the clear and the unmatch.
        String friendId = users[1].getUser_id();
        ConversationActivity chat = ImFixture.openChat(ImFixture.openProfile(ImFixture.startHome().get()));
        send(chat, "在吗");

        // Each menu action opens the "more" popup, clicks one entry and confirms its dialog,
        // checking the dialog's message first.
        shadowOf(chat).clickMenuItem(R.id.conversation_menu_more);
        ImFixture.clickInPopup(R.id.photopicker_clear_conversation);
        assertEquals("确定要清空聊天么？", ImFixture.confirmDialog());
        idleUntil(() -> "清空聊天成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // After clearing, the IM client must return no messages for this private conversation,
        // asked for its latest 10.
        assertTrue(RongIM.getInstance().getRongIMClient()
                .getLatestMessages(Conversation.ConversationType.PRIVATE, friendId, 10).isEmpty());

        shadowOf(chat).clickMenuItem(R.id.conversation_menu_more);
        ImFixture.clickInPopup(R.id.photopicker_disconnect_btn);
        assertEquals("确定要解除匹配么？", ImFixture.confirmDialog());
        idleUntil(() -> "好友解除成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // A successful unmatch finishes the chat and sends the friendship broadcast that Home's
        // contacts list reacts to.
        assertTrue(chat.isFinishing());
        assertTrue(shadowOf(chat.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.selvolin.cijian.live.TO_BECOME_A_GOOD_FRIEND".equals(i.getAction())));
        // the stub no longer has them as friends
        assertEquals("120", ImFixture.stub("friend/delete_friend", users[0],
                "from_uid=" + users[0].getUser_id() + "&to_uid=" + friendId));
    }

    @Test
    public void anUnmatchTheStubRefusesIsNoSuccess() {
        Me_detailInfo[] users = ImFixture.friends();
        // The friend removes the link straight on the stub first, getting "0"; the app's own
        // unmatch that follows is refused.
        ConversationActivity chat = ImFixture.openChat(ImFixture.openProfile(ImFixture.startHome().get()));
        // the friend unmatched first: the stub answers "120", and the chat stays
        assertEquals("0", ImFixture.stub("friend/delete_friend", users[1],
                "from_uid=" + users[1].getUser_id() + "&to_uid=" + users[0].getUser_id()));
        shadowOf(chat).clickMenuItem(R.id.conversation_menu_more);
        ImFixture.clickInPopup(R.id.photopicker_disconnect_btn);
        ImFixture.confirmDialog();
        idleUntil(() -> "你们还不是好友".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // On refusal the not-friends toast shows and the chat stays open.
        assertFalse(chat.isFinishing());
    }
}
