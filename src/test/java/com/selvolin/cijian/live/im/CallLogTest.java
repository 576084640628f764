/*
 * Robolectric test of the call log screen against the stub server. ImFixture registers a stranger
 * and provides the user pair, then records a call between the pair and one from the stranger to
 * the first user. The home screen's call-log item opens ConversationLogActivity. The test checks
 * that only the friend's call is listed and that clearing empties the list and shows the empty
 * view. It also checks that a fresh visit finds nothing left and turns the clear button
 * unclickable.
 */
package com.selvolin.cijian.live.im;

import static com.selvolin.cijian.live.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.entity.Me_detailInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    @Test
    public void callLogListsFriendCallsOnlyAndClearsThemOnTheStub() throws Exception {
        Me_detailInfo stranger = ImFixture.register("路人", "女");
        Me_detailInfo[] users = ImFixture.friends();
        ImFixture.call(users[0], users[1], true);
        ImFixture.call(stranger, users[0], false);
        HomeActivity home = ImFixture.startHome().get();
        home.findViewById(R.id.item_conversation_call_log).performClick();
        Intent intent = ImFixture.started(home, ConversationLogActivity.class);
        ConversationLogActivity log = Robolectric.buildActivity(ConversationLogActivity.class, intent).setup().get();
        ListView list = (ListView) log.findViewById(R.id.conversation_log_list);
        // Waiting for an adapter lets the load's reply, delivered on the main looper, be handled
        // before rows are counted.
        idleUntil(() -> list.getAdapter() != null, 10000);

        // the stranger's call is dropped: only known friends are listed
        assertEquals(1, list.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row, whose text views are then read.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小红", ((TextView) row.findViewById(R.id.rc_conversation_title)).getText().toString());
        // The content must read as a whole number of seconds, for example 通话时间: 12秒.
        assertTrue(((TextView) row.findViewById(R.id.rc_conversation_content)).getText().toString().matches("通话时间: \\d+秒"));
        assertTrue(((TextView) row.findViewById(R.id.rc_conversation_time)).getText().length() > 0);

        log.findViewById(R.id.im_chat_bullshit).performClick();
        // The success toast is the signal that the clear request has finished on the stub.
        idleUntil(() -> "清理成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, log.findViewById(R.id.empty).getVisibility());

        // the stub has nothing left for me: a new visit shows the empty text, and clear has nothing to do
        ConversationLogActivity again = Robolectric.buildActivity(ConversationLogActivity.class, intent).setup().get();
        // The new activity loads from the stub again; the visible empty view shows that nothing
        // was returned.
        idleUntil(() -> again.findViewById(R.id.empty).getVisibility() == View.VISIBLE, 10000);
        again.findViewById(R.id.im_chat_bullshit).performClick();
        assertEquals("暂无通话记录", ShadowToast.getTextOfLatestToast());
        // After an empty load, pressing clear shows the no-records toast and leaves the button
        // unclickable.
        assertTrue(!again.findViewById(R.id.im_chat_bullshit).isClickable());
    }
}
