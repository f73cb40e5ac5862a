/*
 * Tests UrlRouter's static entry points. resolveIntent and buildIntent map a URL to an Intent for
 * a native screen or the web view, while open and openUrl also start that screen. interceptUrl
 * hands non-web schemes to the system, and needLogin, requiresLogin and shouldClose read flags
 * from the query. Links are given as full URLs on app.example, with or without www, and as bare
 * paths, which are completed against that host.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sollenex.android.community.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UrlRouterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String target(Intent intent) {
        // This throws if the intent has no explicit component, so it is only used where a screen
        // class is expected.
        return intent.getComponent().getClassName();
    }

    @Test
    public void sitePostStockAndUserLinksOpenTheirScreens() {
        // A /number/number path opens the post, and the second number, 5678, is the id passed; the
        // from query does not change the target.
        Intent post = UrlRouter.resolveIntent("https://app.example/1234/5678?from=share", context);
        assertEquals(UrlRouter.STATUS_DETAIL, target(post));
        assertEquals(5678L, post.getLongExtra("extra_long_id", 0));

        // A post under a stock, as in /S/SH600000/91, also opens a status, with its last segment,
        // 91, as the id.
        Intent postOfStock = UrlRouter.resolveIntent("/S/SH600000/91", context);
        assertEquals(91L, postOfStock.getLongExtra("extra_long_id", 0));

        // The symbol is matched without regard to case: /s/sh600000 on the www host yields
        // SH600000 in upper case.
        Intent stock = UrlRouter.resolveIntent("https://www.app.example/s/sh600000", context);
        assertEquals(UrlRouter.STOCK_DETAIL, target(stock));
        assertEquals("SH600000", stock.getStringExtra("extra_string_symbol"));

        Intent user = UrlRouter.resolveIntent("/u/42", context);
        assertEquals(UrlRouter.USER_PROFILE, target(user));
        // The profile gets a User object rather than a bare id, carrying the 42 taken from /u/42.
        assertEquals(42L, ((User) user.getParcelableExtra("extra_user")).getUserId());
    }

    @Test
    public void pdfAndPicturesOpenFromAnySiteOtherLinksOnlyInTheWebView() {
        // The .PDF suffix is matched without regard to case, even on a foreign host.
        assertEquals(UrlRouter.WEB_VIEW, target(UrlRouter.resolveIntent("https://other.example/a/report.PDF", context)));
        Intent picture = UrlRouter.resolveIntent("https://images.example/x/1.jpg", context);
        assertEquals(UrlRouter.IMAGE_BROWSE, target(picture));
        assertEquals("https://images.example/x/1.jpg", picture.getStringExtra("extra_current_url"));
        // A single picture link is passed both as the current image and as the whole image list.
        assertEquals("https://images.example/x/1.jpg", picture.getStringExtra("extra_urls"));

        // a stock-like path of another site has no native screen
        assertNull(UrlRouter.resolveIntent("https://other.example/S/SH600000", context));
        // A non-web scheme or the empty string resolves to no intent at all.
        assertNull(UrlRouter.resolveIntent("tel:10086", context));
        assertNull(UrlRouter.resolveIntent("", context));

        // For a path with no native screen, buildIntent gives the web view, completing the path to
        // a full https URL on app.example.
        Intent web = UrlRouter.buildIntent("/law/column", context);
        assertEquals(UrlRouter.WEB_VIEW, target(web));
        assertEquals("https://app.example/law/column", web.getStringExtra("extra_url_path"));
    }

    @Test
    public void openStartsTheScreenAndOpenUrlWithoutFallbackOpensNoWebView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // open returns true once it has started a screen; AAPL on app.example goes to the stock
        // page.
        assertTrue(UrlRouter.open("https://app.example/S/AAPL", activity));
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(UrlRouter.STOCK_DETAIL, target(started));

        // With the fallback flag false, a link with no native screen is neither opened nor sent to
        // a web view, and false is returned.
        assertFalse(UrlRouter.openUrl("https://other.example/page", activity, false));
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        // A null link is refused with false.
        assertFalse(UrlRouter.open(null, activity));

        // WebRouter keeps even a stock link in the web view
        assertTrue(WebRouter.open("/S/AAPL", activity));
        Intent web = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(UrlRouter.WEB_VIEW, target(web));
        assertEquals("https://app.example/S/AAPL", web.getStringExtra("extra_url_path"));
    }

    @Test
    public void otherSchemesGoToTheSystemAndQueryFlagsAskForLoginOrClosing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A tel: link is handed to the system as an ACTION_VIEW intent and reported as
        // intercepted.
        assertTrue(UrlRouter.interceptUrl("tel:10086", activity));
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(activity).getNextStartedActivity().getAction());
        // https and javascript: links are left to the caller, so both calls return false.
        assertFalse(UrlRouter.interceptUrl("https://app.example/", activity));
        assertFalse(UrlRouter.interceptUrl("javascript:void(0)", activity));

        // need_login counts when its value is 1 or true but not when it is 0; needLogin also
        // accepts a bare path.
        assertTrue(UrlRouter.needLogin("/p/list?need_login=1"));
        assertTrue(UrlRouter.requiresLogin("https://app.example/x?need_login=true"));
        assertFalse(UrlRouter.needLogin("https://app.example/x?need_login=0"));
        assertTrue(UrlRouter.shouldClose("https://app.example/done?close=1", activity));
        // With no activity there is nothing to close, so close=1 gives false.
        assertFalse(UrlRouter.shouldClose("https://app.example/done?close=1", null));
    }
}
