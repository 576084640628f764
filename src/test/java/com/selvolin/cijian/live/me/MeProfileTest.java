/*
 * Covers the Me tab's profile and edit screens through Robolectric against a test server: showing
 * the stored profile, editing name, signature and tags through popup pickers, uploading and
 * removing head and back images, surviving screen recreation and handling a refused edit. Each
 * change is awaited on MeControl's stored profile with idleUntil, and most tests then log in again
 * to show the server kept it. The helpers text, stored, openEdit and pickText are shared by all
 * tests.
 */
package com.selvolin.cijian.live.me;

import static com.selvolin.cijian.live.TestSupport.idleUntil;
import static com.selvolin.cijian.live.TestSupport.requestQueues;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.entity.Me_detailInfo;
import com.selvolin.cijian.live.me.control.MeControl;
import com.selvolin.cijian.live.utils.crop.Crop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class MeProfileTest {

    /**
     * Casts the found view to TextView, so the id must belong to a text view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the profile held by MeControl, which the edits update once the server accepts them.
     */
    private static Me_detailInfo stored() {
        return MeControl.getInstance().getMe_detailInfo();
    }

    private static MyEditActivity openEdit() {
        MyDetailInfoActivity profile = MeUser.openFromMeTab(R.id.me_detailinfo_layout);
        // The profile screen's next button leads to the edit screen, which follow builds from the
        // started intent.
        profile.findViewById(R.id.reg_btn_next).performClick();
        return MeUser.follow(profile);
    }

    /** Opens a text picker from its row, types and confirms; waits until the stored value is it. */
    private static void pickText(MyEditActivity edit, int row, int field, String typed, String saved,
                                 Supplier<String> stored) {
        // The row click opens a popup picker; popup returns it so its field can be filled.
        edit.findViewById(row).performClick();
        View picker = MeUser.popup().getContentView();
        ((EditText) picker.findViewById(field)).setText(typed);
        picker.findViewById(R.id.popwindow_seletion_confirm_button).performClick();
        // Both the expected value and the supplier are passed in, so a caller can wait on a stored
        // field or on a toast.
        idleUntil(() -> saved.equals(stored.get()), 10000);
    }

    @Test
    public void myProfileFromMeTabShowsTheStoredProfileAndOpensEdit() {
        MeUser.signIn();
        MyDetailInfoActivity profile = MeUser.openFromMeTab(R.id.me_detailinfo_layout);
        View root = profile.getWindow().getDecorView();

        assertEquals("小明", text(root, R.id.me_name_textView));
        assertEquals("双子座", text(root, R.id.me_constellation_text));
        assertEquals("北京", text(root, R.id.me_location_text));
        assertEquals("你好", text(root, R.id.me_sginature_text));
        // The gender-and-age view holds only digits for this user.
        assertTrue(text(root, R.id.me_genderAndAge_textView).matches("\\d+"));
        // Child 0 of the tag wrap is not checked; the second child must be the travel tag.
        assertEquals("旅行", ((TextView) ((ViewGroup) root.findViewById(R.id.tagswrap)).getChildAt(1)).getText());
        // no back images yet: the head image is the only page, and one page has no dots
        assertEquals(1, ((ViewPager) root.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(0, ((ViewGroup) root.findViewById(R.id.viewPagerDot)).getChildCount());

        // Only the started intent is checked; the edit screen itself is not built here.
        root.findViewById(R.id.reg_btn_next).performClick();
        assertEquals(MyEditActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editedNameSignatureAndTagsSurviveANewLogin() {
        Me_detailInfo me = MeUser.signIn();
        MyEditActivity edit = openEdit();
        // The typed name has a space but the stored one does not, so the space is dropped before
        // saving.
        pickText(edit, R.id.me_name_layout, R.id.edittext_namepicker, "小 红", "小红", () -> stored().getName());
        pickText(edit, R.id.me_signature_layout, R.id.edittext_signpicker, "今天天气不错", "今天天气不错",
                () -> stored().getSignature());

        edit.findViewById(R.id.me_tag_layout).performClick();
        View picker = MeUser.popup().getContentView();
        ListView list = (ListView) picker.findViewById(R.id.listview_tagpicker);
        // The loop has no upper bound, so it needs a tag other than the two the user already has
        // somewhere in the list.
        String added = null;
        for (int i = 0; added == null; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String name = text(row, R.id.textview_tag);
            if (!name.equals("电影") && !name.equals("旅行")) {
                list.performItemClick(row, i, i);
                added = name;
            }
        }
        picker.findViewById(R.id.popwindow_seletion_confirm_button).performClick();
        // Tags are stored joined by underscores, the two existing ones first and then the new
        // pick.
        String label = "电影_旅行_" + added;
        idleUntil(() -> label.equals(stored().getLabel()), 10000);

        assertEquals("小红", text(edit.getWindow().getDecorView(), R.id.me_name_textView));
        // A new login fetches the profile from the server, so these checks show the edits were
        // saved there and not only in memory.
        Me_detailInfo again = MeUser.login(me.getPhone_number(), MeUser.PASSWORD).getResult();
        assertEquals("小红", again.getName());
        assertEquals("今天天气不错", again.getSignature());
        assertEquals(label, again.getLabel());
        assertTrue(MeUser.serverLogged("HTTP GET https://api.sample-host.example/tunshu/user/update_user_detail.php?type=name&user_id="
                + me.getUser_id() + "&"));
        // No log line about update_user_detail may contain the user's token.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("update_user_detail") && l.msg.contains(me.getToken())));
    }

    @Test
    public void headImageAndBackImagesUploadShowAndOneIsRemoved() throws Exception {
        Me_detailInfo me = MeUser.signIn();
        String oldHead = me.getHeadimage();
        MyEditActivity edit = openEdit();

        edit.findViewById(R.id.me_headImage_layout).performClick();
        MeUser.popup().getContentView().findViewById(R.id.photopicker_picture_btn).performClick();
        // The gallery pick and crop return a green picture, so the head image differs from the old
        // one.
        MeUser.galleryAndCrop(edit, Color.GREEN);
        // The new head URL is stored only after the upload is done.
        idleUntil(() -> !oldHead.equals(stored().getHeadimage()), 10000);
        String head = stored().getHeadimage();
        // The stored URL must serve the image with HTTP 200.
        assertEquals(200, ((HttpURLConnection) new URL(head).openConnection()).getResponseCode());

        ViewGroup strip = (ViewGroup) edit.findViewById(R.id.me_backImage_linearLayout);
        for (int n = 1; n <= 2; n++) {
            final int count = n;
            // The last child of the strip is always the add slot, even after pictures are added.
            strip.getChildAt(strip.getChildCount() - 1).performClick(); // the "+" slot
            MeUser.popup().getContentView().findViewById(R.id.photopicker_picture_btn).performClick();
            MeUser.galleryAndCrop(edit, n == 1 ? Color.RED : Color.YELLOW);
            // The stored count is awaited each round so the second upload starts only after the
            // first is saved.
            idleUntil(() -> stored().getBackimage().size() == count, 10000);
        }
        assertEquals(3, strip.getChildCount()); // two pictures and "+"

        strip.getChildAt(1).performClick();
        MeUser.popup().getContentView().findViewById(R.id.photopicker_bigimage_btn).performClick();
        // The count of request queues is taken before the big image opens so its close can be
        // checked against it.
        long queues = requestQueues();
        ActivityController<BigImageActivity> big = Robolectric.buildActivity(BigImageActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup();
        // Back images are lists of URLs; the first URL of the second picture is the one the big
        // image must show.
        String kept = stored().getBackimage().get(1).get(0);
        assertEquals(kept, ((NetworkImageView) big.get().findViewById(R.id.bigimage)).getImageURL());
        big.pause().stop().destroy(); // closing the big image ends the threads it started
        // Closing the big image must bring the queue count back to where it was.
        idleUntil(() -> requestQueues() == queues, 10000);

        strip.getChildAt(0).performClick();
        MeUser.popup().getContentView().findViewById(R.id.photopicker_remove_btn).performClick();
        // Removing the first picture leaves one stored and two children, the picture and the add
        // slot.
        idleUntil(() -> stored().getBackimage().size() == 1, 10000);
        assertEquals(2, strip.getChildCount());

        Me_detailInfo again = MeUser.login(me.getPhone_number(), MeUser.PASSWORD).getResult();
        assertEquals(head, again.getHeadimage());
        assertEquals(1, again.getBackimage().size());
        // The kept picture moves from index 1 to index 0 after the first one is removed.
        assertEquals(kept, again.getBackimage().get(0).get(0));
    }

    @Test
    public void aBackImageArrivesAfterTheSystemRecreatedTheEditScreen() throws Exception {
        MeUser.signIn();
        String head = stored().getHeadimage();
        MyDetailInfoActivity profile = MeUser.openFromMeTab(R.id.me_detailinfo_layout);
        profile.findViewById(R.id.reg_btn_next).performClick();
        ActivityController<MyEditActivity> screen = Robolectric.buildActivity(MyEditActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup();

        ((ViewGroup) screen.get().findViewById(R.id.me_backImage_linearLayout)).getChildAt(0).performClick(); // "+"
        MeUser.popup().getContentView().findViewById(R.id.photopicker_picture_btn).performClick();
        // The recreated screen must still accept the gallery result and finish the crop.
        screen.recreate(); // the system ended the screen while the gallery was open
        // The gallery result is handed to the new screen instance, not the one that opened the
        // gallery.
        shadowOf(screen.get()).callOnActivityResult(Crop.REQUEST_PICK, Activity.RESULT_OK, MeUser.galleryPicture(Color.RED));
        MeUser.crop(screen.get());
        idleUntil(() -> stored().getBackimage().size() == 1, 10000);
        // The recreated screen must upload a back image and leave the head image as it was.
        assertEquals(head, stored().getHeadimage());
    }

    @Test
    public void aRefusedEditToastsTheServerMessageAndKeepsTheStoredValue() {
        MeUser.signIn();
        MyEditActivity edit = openEdit();
        // An invalid token makes the server refuse the next edit.
        stored().setToken("expired");
        // Here the waited value is the toast, so pickText returns once the server's message is
        // shown.
        pickText(edit, R.id.me_name_layout, R.id.edittext_namepicker, "小红", "登录已失效，请重新登录",
                ShadowToast::getTextOfLatestToast);
        // The refused edit must leave the stored name unchanged.
        assertEquals("小明", stored().getName());
    }
}
