/*
 * Checks that the web router hands a fund link to the fund screen. After the app initializer runs,
 * WebRouter.open on a plain activity must return true and start XQFundActivity with the whole link
 * under key_open_url. That intent is then used to build the fund screen, and the application must
 * record no further started activity.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.sollenex.android.base.AppInitializer;
import com.sollenex.fund.commonlib.XQFundActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A fund link opened in the main app goes through the fund router's entry points to the fund screen, which stays. */
@RunWith(RobolectricTestRunner.class)
public class FundLinkTest {

    @Test
    public void aFundLinkOpensTheFundScreen() {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String link = "https://funds.example/fund/000001?source=main";

        // open returns true when the router takes the link.
        assertTrue(WebRouter.open(link, activity));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(XQFundActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(link, started.getStringExtra("key_open_url"));
        // The fund screen is built from the very intent the router started, so what it does on
        // start is what a real launch would do.
        Robolectric.buildActivity(XQFundActivity.class, started).setup();
        assertNull(shadowOf(app).getNextStartedActivity()); // no main screen over it
    }
}
