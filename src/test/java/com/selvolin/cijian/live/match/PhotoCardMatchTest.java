/*
 * Robolectric tests of the photo-card matching screen against a stub server. PhotoUsers registers
 * the users, arranges each deck so a chosen card comes first, and reads back like counts and the
 * server log. The tests drive the screen with button clicks, touch drags and back presses. Frames
 * are paused before each test, so animation and layout move only as runUntil or idleFor advance
 * the main looper; every step that expects a change on screen waits for it. The checks cover the
 * cards dealt, the requests the stub records, the likes left, popups, toasts and the activities
 * started. After each test, one new card of the other gender is dealt.
 */
package com.selvolin.cijian.live.match;

import static com.selvolin.cijian.live.match.PhotoUsers.drag;
import static com.selvolin.cijian.live.match.PhotoUsers.idleFor;
import static com.selvolin.cijian.live.match.PhotoUsers.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.entity.Me_detailInfo;
import com.selvolin.cijian.live.im.HomeActivity;
import com.selvolin.cijian.live.im.other.DemoContext;
import com.selvolin.cijian.live.match.fragment.MatchShareFragement;
import com.selvolin.cijian.live.match.fragment.RemainingLikeFragment;
import com.selvolin.cijian.live.match.swipe.SwipeFlingAdapterView;
import com.selvolin.cijian.live.me.control.MeControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/**
 * A fixed 360×640 dp xhdpi screen with native graphics gives the cards real sizes. drag relies on
 * this, because it touches at half the card's width and a quarter of its height.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoCardMatchTest {

    /** Frames (animations, layout) come only as the tests move the clock, as on a device. */
    @Before
    public void framesFollowTheClock() {
        // With frames paused, a view read before the clock moves still shows its state before any
        // frame.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * A screen left with an empty deck asks the stub again and again; one new card of the other
     * gender ends that before the next test runs.
     */
    @After
    public void dealOneMoreCard() {
        // The gender comes from whoever is logged in when the test ends, and the new card is of
        // the other gender, so that user's deck can deal it.
        Me_detailInfo me = MeControl.getInstance().getMe_detailInfo();
        PhotoUsers.register("新人", me.getGender().equals("男") ? "女" : "男");
        // Turns the looper for about one real second. The 3000 ms limit trips only if those turns
        // themselves run that long.
        long until = System.currentTimeMillis() + 1000;
        runUntil(() -> System.currentTimeMillis() > until, 3000);
    }

    /** Opens the photo cards and waits until the deck is dealt. */
    private static ActivityController<PhotoCardMatchActivity> open() {
        ActivityController<PhotoCardMatchActivity> screen = Robolectric.buildActivity(PhotoCardMatchActivity.class).setup();
        // Allows up to 15 s, because the first deal goes through the stub server.
        runUntil(() -> top(screen.get()) != null, 15000);
        return screen;
    }

    private static View top(PhotoCardMatchActivity screen) {
        SwipeFlingAdapterView deck = (SwipeFlingAdapterView) screen.findViewById(R.id.frame);
        // Returns null both when the layout has no deck view and when the deck has no selected
        // card, and callers treat either as nothing dealt.
        return deck == null ? null : deck.getSelectedView();
    }

    private static String topName(PhotoCardMatchActivity screen) {
        // Needs a top card; on an empty deck, top is null and this throws.
        return ((TextView) top(screen).findViewById(R.id.photocard_name)).getText().toString();
    }

    /** Back key, as the user leaves the screen. */
    private static void leave(ActivityController<PhotoCardMatchActivity> screen) {
        // A key-down alone must finish the screen. The controller then drives it through to
        // destroy.
        screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    /** Lets the replies in flight (the like count) arrive. */
    private static void settle() {
        // Waits half a real second of looper turns, with 2000 ms as the limit.
        long until = System.currentTimeMillis() + 500;
        runUntil(() -> System.currentTimeMillis() > until, 2000);
    }

    private static PopupWindow popup() {
        // Returns the latest popup shown in the app, so it is read right after the click that
        // opens one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void click(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
    }

    @Test
    public void cardsOfTheOtherGenderArriveRoundMyHeadAndAreKeptForTheNextVisit() {
        Me_detailInfo me = PhotoUsers.register("阿强", "男");
        Me_detailInfo her = PhotoUsers.register("小美", "女");
        // Dislikes every card ahead of 小美, so she is dealt first.
        PhotoUsers.deckStartsWith(me, her.getUser_id());
        PhotoUsers.actAs(me);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drains the starts Home made during setup, so the next one read is the one the add-user
        // tap makes.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the starts Home made on its own
        }
        home.findViewById(R.id.add_user_item).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        ActivityController<PhotoCardMatchActivity> first = Robolectric.buildActivity(PhotoCardMatchActivity.class, open).setup();
        PhotoCardMatchActivity screen = first.get();
        // The pointer's rotation after 20 ms and 320 ms must differ by more than 0.1, so it turns
        // while the deck loads.
        idleFor(20);
        View pointer = screen.findViewById(R.id.photocardmatch_loadinglayout_pointerimg);
        ImageView head = (ImageView) screen.findViewById(R.id.photocardmatch_loadinglayout_headimage);
        float angle = pointer.getRotation();
        idleFor(300);
        assertNotEquals(angle, pointer.getRotation(), 0.1f);
        // Both the head image and the cards must arrive, and a male user must be dealt only female
        // cards.
        runUntil(() -> head.getDrawable() != null && !screen.getmData().isEmpty(), 10000);
        assertTrue(screen.getmData().stream().allMatch(card -> card.getGender().equals("女")));
        runUntil(() -> top(screen) != null, 5000);
        assertEquals("小美", topName(screen));

        leave(first);
        // split with limit -1 gives one more piece than there are matches; for example, 2 requests
        // give 3 pieces. Only the difference between the two counts matters.
        String asked = "photo_match_get_cards.php?user_id=" + me.getUser_id();
        int asks = PhotoUsers.log().split(asked, -1).length;
        // a visit the system closes within the second before its deck is shown
        Robolectric.buildActivity(PhotoCardMatchActivity.class).setup().pause().stop().destroy();
        idleFor(1500);
        PhotoCardMatchActivity again = open().get();
        assertEquals("小美", topName(again));
        // An unchanged count means the full second visit showed the kept deck without asking the
        // stub again.
        assertEquals(asks, PhotoUsers.log().split(asked, -1).length);
    }

    @Test
    public void dislikeByButtonAndLikeByFlingReachTheStub() {
        Me_detailInfo me = PhotoUsers.register("小红", "女");
        Me_detailInfo first = PhotoUsers.register("大伟", "男");
        Me_detailInfo second = PhotoUsers.register("小刚", "男");
        PhotoUsers.deckStartsWith(me, first.getUser_id());
        PhotoUsers.actAs(me);
        PhotoCardMatchActivity screen = open().get();
        assertEquals("大伟", topName(screen));

        // The left button dislikes 大伟, then a 300 px drag to the right flings 小刚 away as the like.
        screen.findViewById(R.id.buttonSwipeLeft).performClick();
        runUntil(() -> "小刚".equals(topName(screen)), 5000);
        drag(top(screen), 300);
        // Either the deck is empty or a new card is on top; either one ends the wait.
        runUntil(() -> top(screen) == null || !"小刚".equals(topName(screen)), 5000);

        // The one like leaves 29, and the detail test leaves 28 after two likes, so a new user
        // starts with 30.
        runUntil(() -> PhotoUsers.likesLeft(me) == 29, 10000);
        assertTrue(PhotoUsers.log().contains("HTTP GET https://api.sample.example/tunshu/match/photo_match_record.php?user_id="
                + me.getUser_id() + "&target_user_id=" + first.getUser_id() + "&like_status=dislike&token="));
        // The stub no longer deals either rated user to this user.
        assertTrue(PhotoUsers.cards(me).stream().noneMatch(card -> card.getUser_id().equals(first.getUser_id())
                || card.getUser_id().equals(second.getUser_id())));
    }

    @Test
    public void cardDetailReportsTheUserShownAndLikesFromThere() {
        Me_detailInfo me = PhotoUsers.register("阿明", "男");
        Me_detailInfo first = PhotoUsers.register("晓晓", "女");
        Me_detailInfo second = PhotoUsers.register("丽丽", "女");
        PhotoUsers.deckStartsWith(me, first.getUser_id());
        PhotoUsers.actAs(me);
        PhotoCardMatchActivity screen = open().get();

        // Each pass likes the top card from the detail view, which removes it, so the second pass
        // sees 丽丽.
        for (Me_detailInfo shown : new Me_detailInfo[]{first, second}) {
            // A drag with dx 0 is a tap, which opens the card detail. The wait ends when the
            // detail is fully faded in.
            drag(top(screen), 0);
            runUntil(() -> screen.getmCardDetailFragment() != null
                    && screen.getmCardDetailFragment().getView() != null
                    && screen.getmCardDetailFragment().getView().getAlpha() == 1f, 5000);
            View detail = screen.getmCardDetailFragment().getView();
            assertEquals(shown.getName(), ((TextView) detail.findViewById(R.id.carddetail_name)).getText().toString());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.reg_btn_next).getVisibility());

            // The next button opens a popup, its report button opens a second popup, and the sex
            // reason sends the report; popup() picks up the newest each time.
            screen.findViewById(R.id.reg_btn_next).performClick();
            click(popup(), R.id.photopicker_report_btn);
            click(popup(), R.id.photopicker_sex_btn);
            runUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
            assertTrue(PhotoUsers.log().contains("\"from_uid\":\"" + me.getUser_id() + "\",\"to_uid\":\"" + shown.getUser_id() + "\""));
            // The reset makes the second pass wait for its own success toast, not this one.
            ShadowToast.reset();

            View liked = top(screen);
            detail.findViewById(R.id.carddetail_like).performClick();
            // Liking from the detail closes it and removes the card; comparing views spots the new
            // top card.
            runUntil(() -> screen.getmCardDetailFragment() == null && top(screen) != liked, 5000);
        }
        runUntil(() -> PhotoUsers.likesLeft(me) == 28, 10000);
    }

    @Test
    public void mutualLikeShowsTheMatchAndMakesFriends() {
        Me_detailInfo me = PhotoUsers.register("阿杰", "男");
        Me_detailInfo her = PhotoUsers.register("小雪", "女");
        // She likes him first, and the stub answers with a false status, so his like below
        // completes a mutual pair.
        assertFalse(PhotoUsers.rate(her, me.getUser_id(), "like").getResult().isStatus());
        PhotoUsers.deckStartsWith(me, her.getUser_id());
        PhotoUsers.actAs(me);
        PhotoCardMatchActivity screen = open().get();

        screen.findViewById(R.id.buttonSwipeRight).performClick();
        // peek leaves the start queued for the next line to take.
        runUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MatchSuccessActivity.class.getName(), next.getComponent().getClassName());
        // Her name is already in DemoContext when the success screen is started.
        assertEquals("小雪", DemoContext.getInstance().getUserInfosById(her.getUser_id()).getName());

        MatchSuccessActivity success = Robolectric.buildActivity(MatchSuccessActivity.class, next).setup().get();
        assertEquals("您和小雪已互相喜欢", ((TextView) success.findViewById(R.id.matchsuccess_textview)).getText().toString());
        // At least one broadcast with this action must have been sent at some point during the
        // test.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(told -> "com.selvolin.cijian.live.TO_BECOME_A_GOOD_FRIEND".equals(told.getAction())));
        // Send message starts a chat whose data carries her id as targetId, and it closes the
        // success screen.
        success.findViewById(R.id.matchsuccess_sendmessage_botton).performClick();
        Intent chat = shadowOf(success).getNextStartedActivity();
        assertEquals(her.getUser_id(), chat.getData().getQueryParameter("targetId"));
        assertTrue(success.isFinishing());

        // A new success screen from the same intent: the more button closes it without starting
        // anything.
        MatchSuccessActivity more = Robolectric.buildActivity(MatchSuccessActivity.class, next).setup().get();
        more.findViewById(R.id.matchsuccess_more_botton).performClick();
        assertNull(shadowOf(more).getNextStartedActivity());
        assertTrue(more.isFinishing());
    }

    @Test
    public void outOfLikesTheShareGrantsTenLikesOnceADay() {
        Me_detailInfo me = PhotoUsers.register("阿飞", "男");
        // The user has no likes left before the screen opens, so the first like shows the share
        // fragment.
        PhotoUsers.spendLikesDownTo(me, 0);
        Me_detailInfo her = PhotoUsers.register("小雨", "女");
        PhotoUsers.deckStartsWith(me, her.getUser_id());
        PhotoUsers.actAs(me);
        ActivityController<PhotoCardMatchActivity> first = open();
        PhotoCardMatchActivity screen = first.get();
        // Lets the like count reply arrive before the first like.
        settle();

        screen.findViewById(R.id.buttonSwipeRight).performClick();
        idleFor(100);
        MatchShareFragement share = (MatchShareFragement) screen.getSupportFragmentManager()
                .findFragmentByTag(MatchShareFragement.class.getSimpleName());
        // The card stays on top because no like was spent.
        assertEquals("小雨", topName(screen));
        share.getView().findViewById(R.id.matchshare_more_botton).performClick();
        PopupWindow panel = popup();
        assertTrue(panel.isShowing());
        // Sharing closes the panel, and the stub's reply adds 10 likes, as both the toast and the
        // count show.
        click(panel, R.id.match_wechat);
        assertFalse(panel.isShowing());
        runUntil(() -> "分享成功~增加10次喜欢".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(10, PhotoUsers.likesLeft(me));

        // the likes are spent elsewhere: the stub refuses the like this screen still thinks it has
        PhotoUsers.spendLikesDownTo(me, 0);
        idleFor(600);
        screen.findViewById(R.id.buttonSwipeRight).performClick();
        runUntil(() -> "今天的喜欢次数已用完，分享可获得更多".equals(ShadowToast.getTextOfLatestToast()), 10000);

        // A new visit reads the count again, now 0, so even a 300 px fling brings up the share
        // fragment and leaves the card in place.
        leave(first);
        PhotoCardMatchActivity again = open().get();
        settle();
        String shown = topName(again);
        drag(top(again), 300);
        runUntil(() -> again.getSupportFragmentManager().findFragmentByTag(MatchShareFragement.class.getSimpleName()) != null, 5000);
        assertEquals(shown, topName(again));
        again.getSupportFragmentManager().findFragmentByTag(MatchShareFragement.class.getSimpleName())
                .getView().findViewById(R.id.matchshare_more_botton).performClick();
        // A second share on the same day, through the other channel, is refused and adds nothing.
        click(popup(), R.id.match_sina);
        runUntil(() -> "今天已经分享过了".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(0, PhotoUsers.likesLeft(me));
    }

    @Test
    public void aDislikeRefusedAfterTheLastCardLeftIsToasted() {
        Me_detailInfo me = PhotoUsers.register("阿文", "男");
        Me_detailInfo her = PhotoUsers.register("小雅", "女");
        PhotoUsers.deckStartsWith(me, her.getUser_id());
        PhotoUsers.actAs(me);
        PhotoCardMatchActivity screen = open().get();
        // Logging in again makes the stub refuse the screen's next request, so the dislike below
        // must produce the login-expired toast.
        PhotoUsers.loginElsewhere(me);

        screen.findViewById(R.id.buttonSwipeLeft).performClick();
        runUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()), 10000);
        settle();
        // After the refused dislike, the loading layout with its pointer is back on screen.
        assertNotNull(screen.findViewById(R.id.photocardmatch_loadinglayout_pointerimg));
    }

    @Test
    public void likesLeftAtTwentyShowTheBannerForAWhile() {
        Me_detailInfo me = PhotoUsers.register("阿亮", "男");
        // From 21, one like leaves 20, and the banner must show that count.
        PhotoUsers.spendLikesDownTo(me, 21);
        Me_detailInfo her = PhotoUsers.register("小芳", "女");
        PhotoUsers.deckStartsWith(me, her.getUser_id());
        PhotoUsers.actAs(me);
        PhotoCardMatchActivity screen = open().get();

        screen.findViewById(R.id.buttonSwipeRight).performClick();
        runUntil(() -> screen.getSupportFragmentManager().findFragmentByTag(RemainingLikeFragment.class.getSimpleName()) != null, 10000);
        TextView banner = (TextView) screen.findViewById(R.id.remaininglike_textview);
        assertEquals("还剩20次喜欢", banner.getText().toString());
        // After 2 s the banner is still shown; the fragment must then be gone within 5 s.
        idleFor(2000);
        assertTrue(banner.isShown());
        runUntil(() -> screen.getSupportFragmentManager().findFragmentByTag(RemainingLikeFragment.class.getSimpleName()) == null, 5000);
    }

    /** Dislikes card after card until the deck is used up and the loading pointer is back. */
    private static void dislikeAll(PhotoCardMatchActivity screen) {
        // Gives 600 ms of clock after each tap before checking for the pointer again.
        while (screen.findViewById(R.id.photocardmatch_loadinglayout_pointerimg) == null) {
            screen.findViewById(R.id.buttonSwipeLeft).performClick();
            idleFor(600);
        }
    }

    @Test
    public void anEmptyDeckLoadsAgainAndIsNotKeptForTheNextVisit() {
        Me_detailInfo me = PhotoUsers.register("小丽", "女");
        Me_detailInfo him = PhotoUsers.register("阿东", "男");
        PhotoUsers.deckStartsWith(me, him.getUser_id());
        PhotoUsers.actAs(me);
        ActivityController<PhotoCardMatchActivity> first = open();
        PhotoCardMatchActivity screen = first.get();
        // 阿南 is registered after the first deal, so he can only come from the fetch that follows
        // the emptied deck.
        first.pause().resume(); // a visit that keeps the cards dealt so far
        PhotoUsers.register("阿南", "男");

        dislikeAll(screen);
        runUntil(() -> top(screen) != null, 10000);
        // The fetch after the emptied deck must include 阿南.
        assertTrue(screen.getmData().stream().anyMatch(card -> card.getName().equals("阿南")));

        // With every card now rated, a new visit must show only the loading layout after 3 s and
        // no card.
        dislikeAll(screen);
        leave(first);
        PhotoCardMatchActivity again = Robolectric.buildActivity(PhotoCardMatchActivity.class).setup().get();
        idleFor(3000);
        assertNull(top(again));
        assertNotNull(again.findViewById(R.id.photocardmatch_loadinglayout_pointerimg));
    }
}

