/*
 * Clicks the phone option on the login-options screen in a plain Robolectric environment, where no
 * one-tap number is set up, and checks the intent it starts.
 */
package com.sollenex.android.common.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.sollenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The login options: without a one-tap number the phone option opens the login screen in phone
 * mode.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginOptionActivityTest {

    @Test
    public void phoneOptionFallsBackToThePhoneLoginScreen() {
        LoginOptionActivity activity = Robolectric.buildActivity(LoginOptionActivity.class).setup().get();

        activity.findViewById(R.id.tv_login_by_phone_or_others).performClick();
        // Idling the main looper runs any work the click queued before the started intent is read.
        ShadowLooper.shadowMainLooper().idle();

        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // "extra_mode" is the same key LoginActivityTest sets to choose the screen's mode.
        assertEquals(LoginActivity.MODE_PHONE, started.getIntExtra("extra_mode", 0));
    }
}
