/*
 * Opens a private fund link after a sign-in and follows the requests the private fund page makes.
 * The dispatcher answers with an account that is open, assessed and confirmed, a valid risk match
 * and the fund detail, and records each path in order. The first test checks that the risk match,
 * called with force=true, comes before the detail request, and that the fund's name is shown. The
 * second test adds a net value history whose single item carries no rate, and waits for its date
 * to appear.
 */
package com.sollenex.fund.quoation.detail.pe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.quoation.FundPages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A private fund link opens the private fund page: for a signed-in investor whose account is open,
 * assessed and confirmed, it checks the risk match, then loads the fund's detail and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class PeDetailPageTest {
    /**
     * Server and path list live per test instance, so each test starts with an empty list.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Filled on the server thread and read by the test thread, and the order of entries matters
     * for the indexOf check.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void aPrivateFundLinkShowsTheServersFund() throws Exception {
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                // The detail path must match exactly, so a nav history path under it falls through
                // to the later checks.
                if (request.getPath().equals("/private_fund/P0001")) {
                    return new MockResponse().setBody("{\"fd_code\":\"P0001\",\"name\":\"Harbor Private One\","
                            + "\"rate_type\":\"1\",\"fd_status\":\"1\",\"launch_date\":\"2020-01-02\"}");
                }
                // All three account flags are true, which lets the page go on to the risk match.
                if (request.getPath().equals("/account")) {
                    return new MockResponse().setBody("{\"openTrade\":true,\"risk_status\":true,\"promise\":true}");
                }
                // Prefix match, because the match call carries the fund code and force flag as a
                // query.
                if (request.getPath().startsWith("/risk-appraisal/match")) {
                    return new MockResponse().setBody("{\"valid\":true}");
                }
                return new MockResponse().setResponseCode(404);
            }
        };
        // The activity is first opened on the topics link; the private fund link comes only after
        // sign-in, so the page sees a signed-in user.
        XQFundActivity activity = FundPages.open(server, dispatcher,
                new Intent().putExtra("key_open_url", "https://funds.example/topics"));
        FundPages.signIn();
        // The link uses the short /pf/ path, while the page's detail request goes to
        // /private_fund/.
        WindowController controller = FundPages.openUrl(activity, "https://funds.example/pf/P0001", new Bundle());
        // Polls up to 60 rounds of 100 ms looper time plus a 50 ms sleep, until the fund's name
        // appears.
        for (int i = 0; i < 60 && FundPages.findText(activity.getWindow().getDecorView(), "Harbor Private One") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(PeDetailPage.class, controller.getCurrentPage().getClass());
        // The exact query fd_code=P0001&force=true must have been sent.
        assertTrue(paths.toString(), paths.contains("/risk-appraisal/match?fd_code=P0001&force=true"));
        // indexOf gives the first occurrence, or -1 when absent. A missing detail request gives
        // -1, which is never greater than the match index, so the check fails, and it fails too if
        // the detail came first.
        assertTrue(paths.toString(), paths.indexOf("/private_fund/P0001") > paths.indexOf("/risk-appraisal/match?fd_code=P0001&force=true"));
        assertNotNull(FundPages.findText(activity.getWindow().getDecorView(), "Harbor Private One"));
    }

    /** A net value without a rate, such as a fund's first one, still shows its row, with "--" as the rate. */
    @Test
    public void aNetValueWithoutARateStillShowsItsRow() throws Exception {
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                if (request.getPath().equals("/private_fund/P0001")) {
                    return new MockResponse().setBody("{\"fd_code\":\"P0001\",\"name\":\"Harbor Private One\","
                            + "\"rate_type\":\"1\",\"fd_status\":\"1\",\"launch_date\":\"2020-01-02\"}");
                }
                // This prefix check comes after the exact detail match, so
                // "/private_fund/P0001/nav/history?..." reaches here. Its one item has values but
                // no rate field.
                if (request.getPath().startsWith("/private_fund/P0001/nav/history")) {
                    return new MockResponse().setBody("{\"items\":[{\"endDate\":\"2020-01-03\",\"netValue\":1.0,"
                            + "\"acNetValue\":1.0}],\"currentPage\":1}");
                }
                if (request.getPath().equals("/account")) {
                    return new MockResponse().setBody("{\"openTrade\":true,\"risk_status\":true,\"promise\":true}");
                }
                if (request.getPath().startsWith("/risk-appraisal/match")) {
                    return new MockResponse().setBody("{\"valid\":true}");
                }
                return new MockResponse().setResponseCode(404);
            }
        };
        XQFundActivity activity = FundPages.open(server, dispatcher,
                new Intent().putExtra("key_open_url", "https://funds.example/topics"));
        FundPages.signIn();
        FundPages.openUrl(activity, "https://funds.example/pf/P0001", new Bundle());
        // The wait is on the item's date, which appears only once the history row has been
        // rendered.
        for (int i = 0; i < 60 && FundPages.findText(activity.getWindow().getDecorView(), "2020-01-03") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The paths become the failure message, so a missing row shows which calls were made.
        assertNotNull(paths.toString(), FundPages.findText(activity.getWindow().getDecorView(), "2020-01-03"));
    }
}
