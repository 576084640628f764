/*
 * Drives the random video-match flow end to end through Robolectric with a scripted second user:
 * the helpers register two users, open Home, press match, wait for the app's apply_match on the
 * socket log and answer as the peer, so each test starts from a known step. meetInRoom builds on
 * pairWithPeer, which builds on openMatch, and each hands on the controller of the screen the
 * previous one finished. The peer field and the back service are shared across a test and released
 * in tearDown, so every test must leave them to that method rather than closing the service
 * itself.
 */
package com.selvolin.cijian.live.match;

import static com.selvolin.cijian.live.match.AvSide.advance;
import static com.selvolin.cijian.live.match.AvSide.close;
import static com.selvolin.cijian.live.match.AvSide.next;
import static com.selvolin.cijian.live.match.AvSide.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.entity.Me_detailInfo;
import com.selvolin.cijian.live.im.HomeActivity;
import com.selvolin.cijian.live.match.activity.AvActivity;
import com.selvolin.cijian.live.match.activity.ImageActivity;
import com.selvolin.cijian.live.match.socketServer.BackService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RandomMatchTest {

    /**
     * The scripted second user; it stays null in tests that never call openMatch, which is why
     * tearDown checks it.
     */
    private AvSide.Peer peer;
    private Me_detailInfo me;

    /**
     * Closes the peer before stopping the back service so the app's side sees the peer leave while
     * its socket still exists.
     */
    @After
    public void tearDown() throws Exception {
        if (peer != null) {
            peer.close();
        }
        AvSide.stopBackService();
    }

    /** Home (which starts BackService and the AV context), then its match button. */
    private ActivityController<MatchActivity> openMatch() throws Exception {
        // Registering and acting as the male user first makes every later log check keyed on
        // me.getUser_id() refer to the app's own session.
        me = PhotoUsers.register("小明", "男");
        PhotoUsers.actAs(me);
        peer = new AvSide.Peer(PhotoUsers.register("小红", "女"));
        HomeActivity home = AvSide.openHome();
        home.findViewById(R.id.match).performClick();
        // The match button only starts the screen; next returns the controller for the activity
        // that was started, so the test can drive it.
        return next(MatchActivity.class);
    }

    /** Both apply: the app shows the peer's card (answers it with its countdown running). */
    private ActivityController<UserCardActivity> pairWithPeer(ActivityController<MatchActivity> match) throws Exception {
        // The peer applies only after the app's own apply_match has reached the server, so the
        // server has both users queued when it pairs them.
        until(() -> PhotoUsers.log().contains("SOCK < " + me.getUser_id() + " cmd=apply_match"));
        peer.send("apply_match");
        // The peer's match result must name the app's user, which shows the two queued users were
        // paired with each other.
        JSONObject result = peer.expect("SocketType_Match_Result");
        assertEquals(me.getUser_id(), result.getJSONObject("user_info").getString("user_id"));
        ActivityController<UserCardActivity> card = next(UserCardActivity.class);
        // The match screen finishes itself once the card opens; close then tears its controller
        // down so it does not linger into later steps.
        assertTrue(match.get().isFinishing());
        close(match);
        return card;
    }

    /** Job 1 up to the room: the countdown accepts, the peer accepts, both are sent to the room. */
    private ActivityController<AvActivity> meetInRoom() throws Exception {
        ActivityController<UserCardActivity> card = pairWithPeer(openMatch());
        TextView countdown = (TextView) card.get().findViewById(R.id.match_usercard_countdown);
        assertEquals("8秒后自动接通", countdown.getText().toString());
        // The card starts at 8 seconds, so advancing 9 goes past zero and the automatic accept
        // fires, which turns the text to the connecting state.
        advance(9);
        assertEquals("正在接通", countdown.getText().toString());
        // The accept message carries both uid and peer, so the server can link this accept to the
        // pair it formed.
        until(() -> PhotoUsers.log().contains("SOCK < " + me.getUser_id() + " cmd=match_accept&uid=" + me.getUser_id() + "&peer=" + peer.info.getUser_id()));
        peer.send("match_accept", "peer", me.getUser_id());
        // Match_Succ reaching the peer with txuid set to the app's user shows both accepts were
        // joined before the room screen opens.
        assertEquals(me.getUser_id(), peer.expect("SocketType_Match_Succ").getString("txuid"));
        ActivityController<AvActivity> av = next(AvActivity.class);
        assertTrue(card.get().isFinishing());
        close(card);
        return av;
    }

    @Test
    public void bothAcceptTheirCardsAndMeetInTheAvRoomUntilThePeerLeaves() throws Exception {
        ActivityController<AvActivity> av = meetInRoom();
        assertEquals("小红", ((TextView) av.get().findViewById(R.id.av_peer_name)).getText().toString());
        assertEquals(View.VISIBLE, av.get().findViewById(R.id.av_like).getVisibility());
        // leaving the card after both accepted is no reject
        assertFalse(PhotoUsers.log().contains("cmd=match_reject&uid=" + me.getUser_id()));

        // Closing the peer's socket is the only thing that ends this room; the room screen must
        // react by finishing and toasting.
        peer.close();
        until(() -> av.get().isFinishing());
        assertEquals("对方已离开", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inTheRoomCameraAndSnapshotReachThePeerAndAMutualLikeMakesFriends() throws Exception {
        ActivityController<AvActivity> av = meetInRoom();
        AvActivity room = av.get();
        Button camera = (Button) room.findViewById(R.id.av_camera);
        TextView remote = (TextView) room.findViewById(R.id.av_remote_video);

        // The first click turns the local camera off: the peer is told through Turnoff_Video and
        // the button flips to offer turning it back on.
        camera.performClick();
        assertEquals(me.getUser_id(), peer.expect("SocketType_Turnoff_Video").getString("peer"));
        assertEquals("打开摄像头", camera.getText().toString());
        assertEquals("摄像头已关闭", ((TextView) room.findViewById(R.id.av_local_video)).getText().toString());
        camera.performClick();
        peer.expect("SocketType_Turnon_Video");
        // The peer's close_video and open_video must each change the remote view's text, which
        // until waits for.
        peer.send("close_video", "peer", me.getUser_id());
        until(() -> "对方已关闭摄像头".equals(remote.getText().toString()));
        peer.send("open_video", "peer", me.getUser_id());
        until(() -> "对方画面".equals(remote.getText().toString()));

        room.findViewById(R.id.av_snapshot).performClick();
        // The snapshot URL the peer receives is echoed straight back, so the app's image screen
        // loads the very picture it just sent.
        String imgurl = peer.expect("SocketType_Recv_Image").getString("imgurl");
        assertEquals("定格画面已发送", ShadowToast.getTextOfLatestToast());
        peer.send("send_image", "peer", me.getUser_id(), "imgurl", imgurl);
        ActivityController<ImageActivity> image = next(ImageActivity.class);
        until(() -> ((ImageView) image.get().findViewById(R.id.network_image_view)).getDrawable() != null);
        // The image screen closes on its own after a delay; 6 seconds of fake time is enough for
        // it to be finishing.
        advance(6);
        assertTrue(image.get().isFinishing());
        close(image);

        // The peer's like is recorded first, so the app's like click is the second half of a
        // mutual like and opens the success screen.
        PhotoUsers.rate(peer.info, me.getUser_id(), "like");
        room.findViewById(R.id.av_like).performClick();
        ActivityController<MatchSuccessActivity> success = next(MatchSuccessActivity.class);
        assertEquals("您和小红已互相喜欢",
                ((TextView) success.get().findViewById(R.id.matchsuccess_textview)).getText().toString());
        // a mutual like ends the room: the server hears the match is over
        until(room::isFinishing);
        // The reject names both users, which is how the server learns the pair's match is over.
        assertTrue(PhotoUsers.log().contains("cmd=match_reject&uid=" + me.getUser_id() + "&peer=" + peer.info.getUser_id()));
        success.get().findViewById(R.id.matchsuccess_more_botton).performClick();
        assertNotNull(next(MatchActivity.class));
    }

    @Test
    public void hangingUpTheCardRejectsThePeerAPeerRejectSendsTheAppBackToMatchingAndCancelStopsIt() throws Exception {
        ActivityController<UserCardActivity> card = pairWithPeer(openMatch());
        card.get().findViewById(R.id.match_usercard_phone).performClick();
        // the reject names the peer, so the server drops the pair and tells the peer
        assertEquals(me.getUser_id(), peer.expect("SocketType_Match_Exit").getString("peer"));
        // This checks the log for the exact uid and peer pair, not just any reject from the app.
        assertTrue(PhotoUsers.log().contains("cmd=match_reject&uid=" + me.getUser_id() + "&peer=" + peer.info.getUser_id()));
        ActivityController<MatchActivity> again = next(MatchActivity.class);
        close(card);

        // The second round reuses the fresh match screen, showing matching works again after a
        // reject.
        card = pairWithPeer(again);
        // A reject coming from the peer must send the app back to a new match screen and finish
        // the card.
        peer.send("match_reject", "peer", me.getUser_id());
        ActivityController<MatchActivity> waiting = next(MatchActivity.class);
        assertTrue(card.get().isFinishing());

        // Pressing stop must both send stop_match and finish the waiting screen.
        waiting.get().findViewById(R.id.match_stop).performClick();
        until(() -> PhotoUsers.log().contains("SOCK < " + me.getUser_id() + " cmd=stop_match"));
        assertTrue(waiting.get().isFinishing());
    }

    @Test
    public void aCommandStartedBeforeTheSocketConnectsLeavesTheServiceRunning() {
        me = PhotoUsers.register("小明", "男");
        PhotoUsers.actAs(me);
        ServiceController<BackService> service = Robolectric.buildService(BackService.class).create();
        // The stop-match command arrives before any socket exists; the service must still connect
        // and log in rather than stop.
        service.get().onStartCommand(new Intent().setAction(BackService.SocketReceiveType_Stop_Match_ACTION), 0, 0);
        until(() -> PhotoUsers.log().contains(" cmd=login&uid=" + me.getUser_id() + "&"));
        // The service is destroyed here by hand because this test never opens Home, so tearDown's
        // stop alone would leave the built controller undestroyed.
        service.destroy();
    }

    @Test
    public void aDroppedSessionReconnectsAndLogsInAgain() throws Exception {
        me = PhotoUsers.register("小明", "男");
        PhotoUsers.actAs(me);
        AvSide.openHome();
        String login = " cmd=login&uid=" + me.getUser_id() + "&";
        // split with limit -1 keeps trailing empty pieces, so the piece count is always one more
        // than the number of logins in the log.
        int before = PhotoUsers.log().split(login, -1).length;
        // the same user logging in elsewhere makes the server drop the app's session
        try (AvSide.Peer twin = new AvSide.Peer(me)) {
            // Two more logins are expected: the twin's own login, and the app's login after the
            // server drops its session and it reconnects.
            until(() -> PhotoUsers.log().split(login, -1).length == before + 2);
        }
    }
}
