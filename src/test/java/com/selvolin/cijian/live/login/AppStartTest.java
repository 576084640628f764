/*
 * A Robolectric test of first launch with no stored profile: the welcome screen is expected to go
 * straight to the register-or-login chooser, and the chooser's agreement button to open
 * AgreementActivity. Each screen is built from the intent captured from the one before.
 */
package com.selvolin.cijian.live.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.me.AgreementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launchWithoutProfileOpensChooserWhoseAgreementButtonOpensAgreement() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Robolectric records started activities without launching them, so the chooser is built
        // by hand from this intent.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(RegisterAndLoginActivity.class.getName(), next.getComponent().getClassName());

        Activity chooser = Robolectric.buildActivity(RegisterAndLoginActivity.class, next).setup().get();
        chooser.findViewById(R.id.registerAndLogin_btn_agreement).performClick();
        assertEquals(AgreementActivity.class.getName(),
                shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
    }
}
