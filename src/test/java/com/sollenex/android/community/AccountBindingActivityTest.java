/*
 * Drives the account binding screen against a server that answers the bind-show request with one
 * phone number and one QQ binding. It waits for the QQ name, checks that the phone number is
 * shown, then taps the Weibo row. The test passes when a toast reads that Weibo is not installed
 * and no request to the oauth bind path was recorded.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sollenex.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The binding screen opens with the account's bound phone and accounts; its Weibo row (on the
 * Weibo SDK's stand-in) reports no sign-in and binds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBindingActivityTest {

    /**
     * The rule points the app's API client at its server before each test. Any path other than the
     * bind-show prefix is answered with a 404.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule()
            .answer("/account/bind/show", "{\"telephone\":\"13800000000\",\"oauthbind\":[[\"qq\",\"10001\",\"股民的QQ\"]]}");

    @Test
    public void showsTheBindingsAndTheWeiboRowBindsNothing() throws Exception {
        AccountBindingActivity activity = Robolectric.buildActivity(AccountBindingActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "股民的QQ"));
        // The message lists every shown text, so a failure reports what the screen held instead.
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "13800000000"));

        // The wait below ends on any toast at all; the equality check after it then pins down
        // which toast appeared.
        activity.findViewById(R.id.weibo_binding).performClick();
        ApiServerRule.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Auth exception : Weibo is not installed", ShadowToast.getTextOfLatestToast());
        // The recorded path list is the failure message, so an unexpected bind request shows up in
        // the report.
        assertFalse(server.paths.toString(), server.paths.toString().contains("/account/oauth/bind"));
    }
}
