/*
 * Checks the feedback screen reached from the Me tab: a short entry is refused with a toast, and a
 * valid one closes the screen and reaches the server with the user's id and text.
 */
package com.selvolin.cijian.live.me;

import static com.selvolin.cijian.live.TestSupport.idleUntil;
import static com.selvolin.cijian.live.TestSupport.serverLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.entity.Me_detailInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

    @Test
    public void feedbackNeedsFiveCharactersInBothFieldsThenReachesTheServer() throws Exception {
        // Signing in first gives the user id that the server log must later carry.
        Me_detailInfo me = MeUser.signIn();
        FeedBackActivity feedback = MeUser.openFromMeTab(R.id.me_feedback_layout);
        EditText content = (EditText) feedback.findViewById(R.id.feedback_content_editText);
        EditText contact = (EditText) feedback.findViewById(R.id.feedback_contact_editText);

        content.setText("more cities please");
        // qq:1 is four characters, below the five the test name requires, so the long content
        // alone is not enough.
        contact.setText("qq:1");
        feedback.findViewById(R.id.reg_btn_next).performClick();
        assertEquals("请多写些建议吧~", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        // At fourteen characters the contact now passes, so only the submit's network round trip
        // remains.
        contact.setText("me@example.com");
        feedback.findViewById(R.id.reg_btn_next).performClick();
        // The screen finishes only after the server answers, so up to 10000 is allowed before
        // checking the toast.
        idleUntil(feedback::isFinishing, 10000);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // The server log holds the JSON body with user_id immediately followed by the content.
        assertTrue(String.join("\n", serverLog()).contains("\"user_id\":\"" + me.getUser_id() + "\",\"content\":\"more cities please\""));
    }
}
