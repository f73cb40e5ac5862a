/*
 * Robolectric tests of the privacy-agreement dialog helper, used through its shared INSTANCE.
 * Before each test a fresh activity is built and the helper's shown flag is reset, because the
 * singleton lives longer than a single test. Each test sets whether the account is anonymous and
 * what agreement is stored, then checks when showPrivacyDialogIfNeeded returns a dialog or null
 * and what a tap on agree or disagree writes.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.rensara.framework.AppContext;
import com.sollenex.android.R;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.gear.account.AccountPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrivacyAgreementHelperTest {

    private Activity activity;

    @Before
    public void start() {
        // AppContext gets the test application before the activity is built and before any
        // preference or helper call in the tests.
        AppContext.init(RuntimeEnvironment.getApplication());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // the theme the program gives its screens (AppBaseActivity), whose colours the dialog takes
        controller.get().setTheme(R.style.SNB_Theme);
        activity = controller.setup().get();
        // Clearing the singleton's flag stops a dialog left from an earlier test from making this
        // test's first call return null.
        PrivacyAgreementHelper.INSTANCE.setPrivacyShown(false);
    }

    @Test
    public void anAnonymousNewUserIsAskedOnceAndAgreeingStoresIt() {
        AccountPreferences.setAnonymousUser(true);
        Dialog dialog = PrivacyAgreementHelper.INSTANCE.showPrivacyDialogIfNeeded(activity);
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // while it shows, no second dialog is built
        assertNull(PrivacyAgreementHelper.INSTANCE.showPrivacyDialogIfNeeded(activity));

        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());
        // Agreement is read back with false as the default, so true here can only come from the
        // write made by the agree tap.
        assertTrue(SnowballPrefs.getNewUserAgrement(activity, false));
        // Once agreement is stored, no dialog is built, even though the earlier one is now closed.
        assertNull(PrivacyAgreementHelper.INSTANCE.showPrivacyDialogIfNeeded(activity));
    }

    @Test
    public void disagreeingIsNotStoredAsAgreementAndAsksAgain() {
        AccountPreferences.setAnonymousUser(true);
        // Storing false first makes the final check read this test's own state rather than any
        // value already in the preferences.
        SnowballPrefs.setNewUserAgrement(activity, false);
        Dialog dialog = PrivacyAgreementHelper.INSTANCE.showPrivacyDialogIfNeeded(activity);
        dialog.findViewById(R.id.tv_dis_agree).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(SnowballPrefs.getNewUserAgrement(activity, false));
        // Disagreeing closes the dialog without recording agreement, so the next call builds a
        // fresh dialog.
        assertNotNull(PrivacyAgreementHelper.INSTANCE.showPrivacyDialogIfNeeded(activity));
    }

    @Test
    public void aSignedInUserIsNotAsked() {
        // Only an anonymous account is asked; with a signed-in account the helper returns null at
        // once and shows nothing.
        AccountPreferences.setAnonymousUser(false);
        assertNull(PrivacyAgreementHelper.INSTANCE.showPrivacyDialogIfNeeded(activity));
    }
}
