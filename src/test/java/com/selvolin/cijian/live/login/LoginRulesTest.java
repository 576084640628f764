/*
 * Checks small helpers the register and profile screens rely on, each test standing alone under
 * Robolectric. It covers the date-to-timestamp round trip with star sign and age, how tag chips
 * wrap in a fixed width, the crop screen's error answer for a file that is no picture, and the
 * camera helper refusing to start when its folder cannot be made.
 */
package com.selvolin.cijian.live.login;

import static com.selvolin.cijian.live.login.utils.CalculateByDate.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selvolin.cijian.live.login.utils.CameraUtil;
import com.selvolin.cijian.live.login.view.VariableLayout;
import com.selvolin.cijian.live.utils.crop.Crop;
import com.selvolin.cijian.live.utils.crop.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;

/** Rules the register and profile screens rest on: birthday texts, tag rows, crop errors. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginRulesTest {

    @Test
    public void birthdayTimestampGivesDateSignAndAge() {
        // The deprecated Date constructor counts years from 1900 and months from 0, so Date(95, 0,
        // 19) is 19 January 1995, and the round trip through the timestamp must give that day
        // back.
        assertEquals("1995-01-19", timeStamp2DateStr(date2TimeStamp(new Date(95, 0, 19))));
        // 19 and 20 January lie on either side of one sign boundary, and 21 and 22 December on
        // either side of another, so each assertion pins one edge of the sign table.
        assertEquals("摩羯座", getConstellationWithTimeStamp(date2TimeStamp(new Date(95, 0, 19))));
        assertEquals("水瓶座", getConstellationWithTimeStamp(date2TimeStamp(new Date(95, 0, 20))));
        assertEquals("射手座", getConstellationWithTimeStamp(date2TimeStamp(new Date(95, 11, 21))));
        assertEquals("摩羯座", getConstellationWithTimeStamp(date2TimeStamp(new Date(95, 11, 22))));
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -20);
        birthday.add(Calendar.DAY_OF_MONTH, 1); // twenty tomorrow
        // The twentieth birthday is still a day away, so only whole years passed count and the age
        // must read 19.
        assertEquals("19", getAgeWithTimeStamp(date2TimeStamp(birthday.getTime())));
        assertEquals("", getAgeWithTimeStamp("")); // a profile without a birthday
    }

    @Test
    public void tagChipsStartANewRowWhenTheWidthIsUsed() {
        // The trailing underscore yields no empty fourth chip; in 150 dp the first two chips share
        // a row and the third must wrap.
        RelativeLayout chips = VariableLayout.createLayout(RuntimeEnvironment.getApplication(), "电影控_爱旅行_吃货_",
                VariableLayout.dip2px(RuntimeEnvironment.getApplication(), 150));
        assertEquals(3, chips.getChildCount());
        ViewGroup.MarginLayoutParams second = (ViewGroup.MarginLayoutParams) chips.getChildAt(1).getLayoutParams();
        ViewGroup.MarginLayoutParams third = (ViewGroup.MarginLayoutParams) chips.getChildAt(2).getLayoutParams();
        assertEquals(0, second.topMargin);
        assertEquals(0, third.leftMargin);
        // A wrapped chip starts at the left edge, one chip height plus an 8 dp gap below the row
        // above it.
        assertEquals(second.topMargin + VariableLayout.dip2px(RuntimeEnvironment.getApplication(), 8)
                + chips.getChildAt(1).getMeasuredHeight(), third.topMargin);
    }

    @Test
    public void cropOfAnUnreadablePictureAnswersTheError() throws Exception {
        File notAnImage = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        // Plain text under a picture's role, so decoding fails, which is the case under test.
        Files.write(notAnImage.toPath(), "hello".getBytes());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Crop.of(Uri.fromFile(notAnImage), Uri.fromFile(new File(host.getCacheDir(), "cropped"))).asSquare().start(host);
        // Robolectric only records the crop request, so its intent is fed by hand to a
        // CropImageActivity, which finishes during setup with the error result.
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
        assertEquals(Crop.RESULT_ERROR, shadowOf(crop).getResultCode());
        assertEquals("无法读取图片", Crop.getError(shadowOf(crop).getResultIntent()).getMessage());
    }

    @Test
    public void cameraStartsNothingWhenItsFolderCannotBeMade() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File root = new File(CameraUtil.getKshareRootPath(host));
        root.getParentFile().mkdirs();
        assertTrue(root.createNewFile()); // a file stands where the folder should be made
        // With a file in the way the folder cannot be created, so the helper returns null and no
        // camera may be started.
        assertNull(CameraUtil.gotoSysCamera(host));
        assertNull(shadowOf(host).getNextStartedActivityForResult());
        // Removed so later tests can create the folder again.
        root.delete();
    }
}
