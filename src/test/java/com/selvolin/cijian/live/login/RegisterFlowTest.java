/*
 * Drives the register screen through its three ViewFlipper pages against the stub server, the way
 * a user would: typing, tapping pop-up pickers, answering camera and gallery requests and running
 * the crop screen by hand. The private helpers build on one another: openFromChooser opens a fresh
 * screen, step1 and step2 pass the first two pages with valid input, and answerAndCrop bridges the
 * activity results the screen waits for. Each test uses a new phone, and after each one settle
 * lets replies still in flight arrive before the next test starts.
 */
package com.selvolin.cijian.live.login;

import static com.selvolin.cijian.live.TestSupport.idleUntil;
import static com.selvolin.cijian.live.TestSupport.newPhone;
import static com.selvolin.cijian.live.TestSupport.requestQueues;
import static com.selvolin.cijian.live.TestSupport.smsCode;
import static com.selvolin.cijian.live.login.LoginSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.entity.Me_detailInfo;
import com.selvolin.cijian.live.login.register.RegisterActivity;
import com.selvolin.cijian.live.me.control.MeControl;
import com.selvolin.cijian.live.utils.crop.CropImageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Issue 4: registration in three steps (code, pickers, crop, tags) and its finish on the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterFlowTest {

    /** The device's media scanner, as far as a camera request meets it: file Uris stay as they are. */
    public static class MediaScanner extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers a call with the plain file Uri of the path it is given, under EXTRA_STREAM, so a
         * file path handed in comes back unchanged.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Index of the page shown: 0, 1 and 2 are the three register steps.
     */
    private static int step(Activity reg) {
        return ((ViewFlipper) reg.findViewById(R.id.reg_vf_viewflipper)).getDisplayedChild();
    }

    private static RegisterActivity openFromChooser() throws Exception {
        // Tapping register on the chooser only records a start, so next() collects the intent and
        // open() builds and sets up the RegisterActivity it names.
        click(Robolectric.buildActivity(RegisterAndLoginActivity.class).setup().get(), R.id.registerAndLogin_btn_register);
        return open(next());
    }

    private static void step1(RegisterActivity reg, String phone) throws Exception {
        type(reg, R.id.register_edit_phone, phone);
        // Asking for the code makes the stub issue one, which smsCode then reads for this phone
        // and the register purpose.
        click(reg, R.id.register_btn_captcha);
        type(reg, R.id.register_edit_captcha, smsCode(phone, "register"));
        // Seven characters, inside the 6 to 16 range the screen demands.
        type(reg, R.id.register_edit_pwd, "secret1");
        click(reg, R.id.reg_btn_next);
        // The code is checked on the server, so the page turns only after the reply; waiting for
        // child 1 keeps step2 from acting on page 0.
        idleUntil(() -> step(reg) == 1, 10000);
    }

    private static File jpeg(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid colour gives a real, decodable JPEG of the given size, whose dimensions the crop
        // checks later read back.
        bitmap.eraseColor(0xFF2288CC);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Answers the camera or gallery request, runs the crop screen it starts and hands back its result. */
    private static Intent answerAndCrop(RegisterActivity reg, Intent data) {
        ShadowActivity shadow = shadowOf(reg);
        // Delivers the picture to the camera or gallery request the screen started, which makes
        // the screen start the crop screen next.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // The crop start must carry request code 6709.
        assertEquals(6709, crop.requestCode);
        // CropImageActivity does its work during setup and has its result ready at the end; that
        // result is passed back to the register screen as if the crop had returned.
        Activity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
        // The crop request itself is returned so a caller can check which picture went in.
        return crop.intent;
    }

    private static void pickFromGallery(RegisterActivity reg) throws Exception {
        click(popup(reg, R.id.registerbaseinfo_btn_addHeader), R.id.photopicker_picture_btn);
        // 900 by 700, so the square crop must cut the sides: the centred 700 by 700 area, scaled
        // to 600 by 600 as the camera test asserts afterwards.
        answerAndCrop(reg, new Intent().setData(Uri.fromFile(jpeg("picked.jpg", 900, 700))));
    }

    private static void confirmPicker(RegisterActivity reg, int field) {
        // Confirms the picker's preselected value unchanged; the tests rely on these defaults
        // (1995-01-01, 北京, and 男 in the finish test).
        click(popup(reg, field), R.id.popwindow_seletion_confirm_button);
    }

    private static void step2(RegisterActivity reg) throws Exception {
        pickFromGallery(reg);
        // Letters, digits and an underscore: a name the special-character check accepts.
        type(reg, R.id.registerbaseinfo_edit_name, "小明_1");
        confirmPicker(reg, R.id.registerbaseinfo_edit_gender);
        confirmPicker(reg, R.id.registerbaseinfo_edit_birthday);
        confirmPicker(reg, R.id.registerbaseinfo_edit_location);
        click(reg, R.id.reg_btn_next);
    }

    private static List<String> chips(Activity reg) {
        ViewGroup row = reg.findViewById(R.id.registerfirendinfo_tag_editlayout);
        // The selected chips sit in the tag row's last child.
        ViewGroup chips = (ViewGroup) row.getChildAt(row.getChildCount() - 1);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            texts.add(((TextView) chips.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @After
    public void letRepliesArrive() throws Exception {
        // Runs after each test so a reply still on its way reaches this test's screen and not the
        // next one.
        settle();
    }

    @Test
    public void step1SendsRegisterCodeAndChecksFieldsThenTheCodeOnTheServer() throws Exception {
        RegisterActivity reg = openFromChooser();
        String phone = newPhone();
        // Ten digits, one short of a phone number.
        type(reg, R.id.register_edit_phone, phone.substring(1));
        click(reg, R.id.register_btn_captcha); // not yet 11 digits: nothing is sent
        assertEquals("发送验证码", text(reg, R.id.register_btn_captcha));
        type(reg, R.id.register_edit_phone, phone);
        click(reg, R.id.register_btn_captcha);
        shadowOf(Looper.getMainLooper()).idle();
        // After one idle the button reads sent and the timer already shows 59 seconds left.
        assertEquals("已发送", text(reg, R.id.register_btn_captcha));
        assertEquals("59秒后可重新获取", text(reg, R.id.register_text_timer));
        String code = smsCode(phone, "register");

        // The checks run in a fixed order and each dialog names the first failing one: phone
        // format, code format (five digits), password length (five characters), and only then the
        // code itself on the server.
        type(reg, R.id.register_edit_phone, "139123");
        assertEquals("手机号格式不正确,请重新输入", dialogAfter(reg, R.id.reg_btn_next));
        type(reg, R.id.register_edit_phone, phone);
        type(reg, R.id.register_edit_captcha, "12345");
        assertEquals("验证码格式不正确,请重新输入", dialogAfter(reg, R.id.reg_btn_next));
        // A six-digit code that differs from the issued one: choosing between two values
        // guarantees the mismatch.
        type(reg, R.id.register_edit_captcha, code.equals("000000") ? "111111" : "000000");
        type(reg, R.id.register_edit_pwd, "12345");
        assertEquals("请输入6至16位的密码", dialogAfter(reg, R.id.reg_btn_next));
        type(reg, R.id.register_edit_pwd, "secret1");
        assertEquals("验证码错误", dialogAfter(reg, R.id.reg_btn_next));
        // A wrong code leaves the screen on page 0.
        assertEquals(0, step(reg));

        type(reg, R.id.register_edit_captcha, code);
        click(reg, R.id.reg_btn_next);
        idleUntil(() -> step(reg) == 1, 10000);
        // Once the code is verified, going back to page 0 is locked.
        assertFalse(reg.findViewById(R.id.reg_btn_previous).isClickable());
    }

    @Test
    public void step2TakesCroppedHeadAndPickedFieldsWithChecksInOrder() throws Exception {
        RegisterActivity reg = openFromChooser();
        step1(reg, newPhone());
        // Without a head picture the next step is refused before any other field is checked.
        assertEquals("没有上传头像", dialogAfter(reg, R.id.reg_btn_next));

        // Registered only here, where the camera branch needs a MediaStore provider that hands
        // back plain file Uris.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        click(popup(reg, R.id.registerbaseinfo_btn_addHeader), R.id.photopicker_photo_btn);
        Intent camera = shadowOf(reg).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes a 400 by 500 JPEG to the camera's output Uri, as a camera app would.
        assertTrue(jpeg("shot.jpg", 400, 500).renameTo(new File(shot.getPath())));
        // The camera answers with no data, so the screen must crop the file at its own output Uri.
        assertEquals(shot, answerAndCrop(reg, null).getData());
        File cropped = new File(reg.getCacheDir(), "cropped");
        // A 400 by 500 picture cropped to a square is 400 high: the narrower width bounds the
        // square.
        assertEquals(400, BitmapFactory.decodeFile(cropped.getPath()).getHeight());

        pickFromGallery(reg);
        Bitmap square = BitmapFactory.decodeFile(cropped.getPath()); // centred 700 x 700, scaled down
        assertEquals("600x600", square.getWidth() + "x" + square.getHeight());
        Bitmap head = ((BitmapDrawable) reg.findViewById(R.id.registerbaseinfo_btn_addHeader).getBackground()).getBitmap();
        assertEquals(0, head.getPixel(0, 0) >>> 24); // round: the corner is transparent

        assertEquals("没有填写用户名", dialogAfter(reg, R.id.reg_btn_next));
        // A space and an exclamation mark count as special characters; the underscore in the next
        // name does not.
        type(reg, R.id.registerbaseinfo_edit_name, "小明 !");
        assertEquals("用户名不能包含特殊字符", dialogAfter(reg, R.id.reg_btn_next));
        type(reg, R.id.registerbaseinfo_edit_name, "小明_1");
        assertEquals("没有填写性别", dialogAfter(reg, R.id.reg_btn_next));
        View gender = popup(reg, R.id.registerbaseinfo_edit_gender);
        click(gender, R.id.relativeLayout_genderpicker_female);
        click(gender, R.id.popwindow_seletion_confirm_button);
        assertEquals("女", text(reg, R.id.registerbaseinfo_edit_gender));
        assertEquals("没有填写生日", dialogAfter(reg, R.id.reg_btn_next));
        confirmPicker(reg, R.id.registerbaseinfo_edit_birthday);
        // The date picker starts at 1 January 1995, and the sign shown follows that date.
        assertEquals("1995-01-01  摩羯座", text(reg, R.id.registerbaseinfo_edit_birthday));
        assertEquals("没有填写城市", dialogAfter(reg, R.id.reg_btn_next));
        confirmPicker(reg, R.id.registerbaseinfo_edit_location);
        assertEquals("北京", text(reg, R.id.registerbaseinfo_edit_location));

        click(reg, R.id.reg_btn_next);
        // The page turns at once, with no wait, once every field is filled.
        assertEquals(2, step(reg));
        assertEquals("完善资料", text(reg, R.id.reg_text_title));
        assertEquals("完成注册", text(reg, R.id.reg_btn_next));
    }

    @Test
    public void step3SignatureIsCutAt30AndTagsAreAtMostThree() throws Exception {
        RegisterActivity reg = openFromChooser();
        step1(reg, newPhone());
        step2(reg);
        // The tag row starts with one default tag.
        assertEquals(List.of("初来乍到"), chips(reg));

        View sign = popup(reg, R.id.registerfirendinfo_sign_editlayout);
        // 32 characters; the field keeps the first 30 and the hint counts down to zero.
        type(sign, R.id.edittext_signpicker, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多余");
        assertEquals(30, text(sign, R.id.edittext_signpicker).length());
        assertEquals("剩余0个字", text(sign, R.id.hintText_signpicker));
        // Surrounding spaces are trimmed when the signature is confirmed.
        type(sign, R.id.edittext_signpicker, "  今天也要开心  ");
        click(sign, R.id.popwindow_seletion_confirm_button);
        assertEquals("今天也要开心", text(reg, R.id.registerfirendinfo_sign_textview));

        View tags = popup(reg, R.id.registerfirendinfo_tag_editlayout);
        ListView list = tags.findViewById(R.id.listview_tagpicker);
        List<String> offered = new ArrayList<>();
        // Position 0 is the default already selected; clicks on 1, 2 and 3 try to add three more,
        // so the third click would make a fourth tag and is refused with a toast.
        for (int position = 0; position <= 3; position++) {
            View row = list.getAdapter().getView(position, null, list);
            offered.add(text(row, R.id.textview_tag));
            if (position > 0) {
                // Resetting before each click means the toast asserted afterwards comes from the
                // last click only.
                ShadowToast.reset();
                list.performItemClick(row, position, 0);
            }
        }
        assertEquals("初来乍到", offered.get(0));
        assertEquals("最多选择三个标签", ShadowToast.getTextOfLatestToast());
        click(tags, R.id.popwindow_seletion_confirm_button);
        // The default plus the two tags accepted before the limit.
        assertEquals(offered.subList(0, 3), chips(reg));
    }

    @Test
    public void finishSendsEverythingWithTheImageAndLogsInOrShowsTheServerError() throws Exception {
        String phone = newPhone();
        RegisterActivity reg = openFromChooser();
        step1(reg, phone);
        step2(reg);
        // Clears earlier starts so next() returns the start that finishing registration causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(reg, R.id.reg_btn_next);
        Intent welcome = next();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue(reg.isFinishing());

        Me_detailInfo me = MeControl.getInstance().getMe_detailInfo();
        // The picker defaults from step2 (男, 北京) and step 3's untouched default tag reach the
        // saved record.
        assertEquals(phone + " 小明_1 男 北京 初来乍到", me.getPhone_number() + " " + me.getName() + " " + me.getGender()
                + " " + me.getLocation() + " " + me.getLabel());
        // The default signature, since step 3 left it unchanged.
        assertEquals("电力十足，来撩我咯~", me.getSignature());
        assertTrue(MeControl.getMeDetailInfoSharedPreferences(reg).contains(me.getUser_id()));
        try (InputStream in = new URL(me.getHeadimage()).openStream()) {
            assertTrue(BitmapFactory.decodeStream(in).getWidth() > 0); // the uploaded JPEG, served back
        }
        // Error 0 means the new account can log in with the password chosen on page 0.
        assertEquals("0", loginError(phone, "secret1"));
        // The register call carrying the image goes out as a POST over https.
        assertTrue(lastRequest("register/register.php?account=" + phone).startsWith("HTTP POST https://"));
        open(welcome);
        // Welcome leads on to the preloading screen.
        assertEquals(PreLoadingActivity.class.getName(), next().getComponent().getClassName());

        String taken = newPhone();
        click(Robolectric.buildActivity(RegisterAndLoginActivity.class).setup().get(), R.id.registerAndLogin_btn_register);
        ActivityController<RegisterActivity> lateScreen = controller(next());
        RegisterActivity late = lateScreen.get();
        step1(late, taken);
        step2(late);
        // Registers the phone directly on the stub after the screen verified its code, so the
        // screen's own register call meets a taken number.
        registerVerified(taken, "other12"); // someone else finished first with this phone
        assertEquals("该手机号已注册", toastAfter(late, R.id.reg_btn_next));
        // The server error shows as a toast and the screen stays open for another try.
        assertFalse(late.isFinishing());

        // Counted before the screen is destroyed so the drop by one can be measured.
        long queues = requestQueues();
        lateScreen.destroy();
        idleUntil(() -> requestQueues() == queues - 1, 5000); // the screen stops the queue it made
    }
}
