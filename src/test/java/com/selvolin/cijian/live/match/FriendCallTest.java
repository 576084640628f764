/*
 * Robolectric tests of video calls between the logged-in user and a friend who acts through a peer
 * on the socket. Before each test, atHome registers two users, makes the first the app's login,
 * befriends the second through AvSide and opens Home. After each test, tearDown closes the peer
 * and stops the back service. Outgoing calls open PhoneActivity with isCall set, and incoming
 * calls start from a peer message. The tests check the socket messages the peer receives, the
 * screens that follow, the toasts and the rows in ConversationLogActivity.
 */
package com.selvolin.cijian.live.match;

import static com.selvolin.cijian.live.match.AvSide.advance;
import static com.selvolin.cijian.live.match.AvSide.close;
import static com.selvolin.cijian.live.match.AvSide.next;
import static com.selvolin.cijian.live.match.AvSide.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.entity.Me_detailInfo;
import com.selvolin.cijian.live.im.ConversationLogActivity;
import com.selvolin.cijian.live.im.PhoneActivity;
import com.selvolin.cijian.live.match.activity.AvActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendCallTest {

    /**
     * The simulated friend, shared by setup, the tests and tearDown; each test gets a newly
     * registered one.
     */
    private AvSide.Peer peer;
    private Me_detailInfo me;

    /** The app's user at Home (BackService and the AV context up), the friend online on the socket. */
    @Before
    public void atHome() throws Exception {
        // Both users are registered through the app's own requests, but only me is stored as the
        // login, so the friend acts only through the peer.
        me = PhotoUsers.register("小明", "男");
        PhotoUsers.actAs(me);
        peer = new AvSide.Peer(PhotoUsers.register("小红", "女"));
        AvSide.befriend(peer);
        AvSide.openHome();
    }

    @After
    public void tearDown() throws Exception {
        peer.close();
        AvSide.stopBackService();
    }

    /** The call the friend's profile footer starts. */
    private ActivityController<PhoneActivity> callPeer() {
        // setup() runs the whole start-up. The name label stays empty until the friend's details
        // arrive, as the create-only test shows, so the wait below guards callers that read the
        // screen right away.
        ActivityController<PhoneActivity> phone = Robolectric.buildActivity(PhoneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhoneActivity.class)
                        .putExtra("user_id", peer.info.getUser_id()).putExtra("isCall", true)).setup();
        TextView name = (TextView) phone.get().findViewById(R.id.calling_user_name);
        until(() -> "小红".equals(name.getText().toString()));
        return phone;
    }

    /**
     * Throws rather than failing an assert if the id is missing or is not a TextView.
     */
    private static String text(ActivityController<?> screen, int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    @Test
    public void aCallRingsOnTheFriendsSideAndAnsweringTakesBothToTheRoom() throws Exception {
        ActivityController<PhoneActivity> phone = callPeer();
        assertEquals("正在呼叫…", text(phone, R.id.dialing));
        assertEquals(View.VISIBLE, phone.get().findViewById(R.id.calling_hangup).getVisibility());
        // The callid from the friend's SocketType_Recv_Call ties the later accept, cancel and log
        // checks to this call.
        String callid = peer.expect("SocketType_Recv_Call").getString("callid");

        // The friend accepts. The app must answer with SocketType_Call_Build, carrying its own
        // user id as txuid, and must then hand over from PhoneActivity to AvActivity.
        peer.send("accept_call", "peer", me.getUser_id(), "callid", callid);
        assertEquals(me.getUser_id(), peer.expect("SocketType_Call_Build").getString("txuid"));
        ActivityController<AvActivity> av = next(AvActivity.class);
        assertTrue(phone.get().isFinishing());
        close(phone);
        assertEquals("小红", text(av, R.id.av_peer_name));
        // In a call with a friend, the like button is hidden.
        assertEquals(View.GONE, av.get().findViewById(R.id.av_like).getVisibility());

        // More than a second of real time makes the logged duration at least 1 s, which the
        // pattern [1-9]\d* below needs; "通话时间: 0秒" would not match.
        Thread.sleep(1100);
        av.get().findViewById(R.id.av_hangup).performClick();
        until(av.get()::isFinishing);
        // the friend hears the hang-up, and the call is logged with its time
        assertEquals(callid, peer.expect("SocketType_Call_Canceled").getString("callid"));
        // The log adapter fills after the screen opens, so the test waits for it to hold exactly
        // one row.
        ActivityController<ConversationLogActivity> log = Robolectric.buildActivity(ConversationLogActivity.class).setup();
        ListView list = (ListView) log.get().findViewById(R.id.conversation_log_list);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.rc_conversation_content)).getText().toString().matches("通话时间: [1-9]\\d*秒"));
    }

    @Test
    public void hangingUpBeforeTheFriendsDetailsArriveCancelsTheCall() throws Exception {
        // create() alone leaves the friend's details unloaded, so hang-up is pressed while the
        // name is still empty.
        ActivityController<PhoneActivity> phone = Robolectric.buildActivity(PhoneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhoneActivity.class)
                        .putExtra("user_id", peer.info.getUser_id()).putExtra("isCall", true)).create();
        assertEquals("", text(phone, R.id.calling_user_name));
        phone.get().findViewById(R.id.calling_hangup).performClick();
        // Even without details, hang-up finishes the screen at once, with no wait.
        assertTrue(phone.get().isFinishing());
    }

    @Test
    public void anIncomingCallRingsAndEitherSideCanReject() throws Exception {
        // Incoming call: the peer's own SocketReceiveType_Apply_Call holds the callid, and the app
        // opens a ringing PhoneActivity.
        peer.send("apply_call", "peer", me.getUser_id());
        String callid = peer.expect("SocketReceiveType_Apply_Call").getString("callid");
        ActivityController<PhoneActivity> ringing = next(PhoneActivity.class);
        until(() -> "小红".equals(text(ringing, R.id.calling_user_name)));
        assertEquals("邀请你视频通话", text(ringing, R.id.dialing));
        // A ringing screen offers reject in place of the caller's hang-up.
        assertEquals(View.GONE, ringing.get().findViewById(R.id.calling_hangup).getVisibility());
        ringing.get().findViewById(R.id.calling_hangup_reject).performClick();
        assertEquals(callid, peer.expect("SocketType_Call_Rejected").getString("callid"));
        assertTrue(ringing.get().isFinishing());
        close(ringing);

        // The reverse case: the app calls, the friend rejects, and the screen finishes on its own
        // with a refusal toast.
        ActivityController<PhoneActivity> phone = callPeer();
        String mine = peer.expect("SocketType_Recv_Call").getString("callid");
        peer.send("reject_call", "peer", me.getUser_id(), "callid", mine);
        until(phone.get()::isFinishing);
        assertEquals("对方拒绝了你的通话请求", ShadowToast.getTextOfLatestToast());
        close(phone);

        // both calls are in the call log
        ActivityController<ConversationLogActivity> log = Robolectric.buildActivity(ConversationLogActivity.class).setup();
        ListView list = (ListView) log.get().findViewById(R.id.conversation_log_list);
        // Two rows, one for each call, although neither call was answered.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    @Test
    public void aCancelClosesTheRingingScreenAndAnUnansweredCallGivesUpAfterAMinute() throws Exception {
        peer.send("apply_call", "peer", me.getUser_id());
        String callid = peer.expect("SocketReceiveType_Apply_Call").getString("callid");
        ActivityController<PhoneActivity> ringing = next(PhoneActivity.class);
        until(() -> "小红".equals(text(ringing, R.id.calling_user_name)));
        // cancel_call from the caller closes the ringing screen with no tap.
        peer.send("cancel_call", "peer", me.getUser_id(), "callid", callid);
        until(ringing.get()::isFinishing);
        close(ringing);

        ActivityController<PhoneActivity> phone = callPeer();
        peer.expect("SocketType_Recv_Call");
        // Sixty seconds without an answer end the outgoing call. The screen finishes, a toast says
        // the friend can't be reached, and the friend gets SocketType_Call_Canceled.
        advance(60);
        assertTrue(phone.get().isFinishing());
        assertEquals("对方暂时无法接通，请稍后再试", ShadowToast.getTextOfLatestToast());
        peer.expect("SocketType_Call_Canceled");
    }
}
