/*
 * Opens page 81 against a server that answers every request with 404 and checks that the current
 * page is a ChooseLoginPage. It then clicks the page's login entry and checks that the page pushed
 * last has id 82.
 */
package com.sollenex.fund.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sollenex.fund.account.R;
import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.quoation.FundPages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The login choice page (81) opens, and its account login entry opens the account module's login page (82). */
@RunWith(RobolectricTestRunner.class)
public class ChooseLoginPageTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void theAccountEntryOpensTheLoginPage() throws Exception {
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        };
        // No key_data is passed; page 81 opens from its id alone.
        XQFundActivity activity = FundPages.open(server, dispatcher, new Intent().putExtra("key_page_id", 81));
        // Idles the main looper so the page is shown before its type is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getPageController().getCurrentPage() instanceof ChooseLoginPage);
        // Clicks login_xueqiu; idling afterwards lets the page controller push the next page
        // before its id is read.
        activity.findViewById(R.id.login_xueqiu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The account login page, page 82.
        assertEquals(82, activity.getPageController().getLastPage().getPageID());
    }
}
