/*
 * Opens the weekly best-seller link against a MockWebServer that answers only the sales list with
 * one fund; every other path gets a 404. The test waits until the fund name appears, then checks
 * the name and its unit net value.
 */
package com.sollenex.fund.quoation.rank.weeklysale;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.quoation.FundPages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The weekly best sellers (/sales-rank) list the funds the server names, with their net value.
 */
@RunWith(RobolectricTestRunner.class)
public class WeeklySalePageTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void theBestSellersAreListed() throws Exception {
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A prefix match, so any query the page adds still gets this reply.
                if (request.getPath().startsWith("/search/sale_hot")) {
                    return new MockResponse().setBody("{\"items\":[{\"fdCode\":\"000216\",\"fdName\":\"Harbor Gold ETF\","
                            + "\"unitNav\":\"1.2345\",\"navGrl1m\":3.2}]}");
                }
                return new MockResponse().setResponseCode(404);
            }
        };
        XQFundActivity activity = FundPages.open(server, dispatcher,
                new Intent().putExtra("key_open_url", "https://funds.example/sales-rank"));
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 60 && FundPages.findText(root, "Harbor Gold ETF") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(FundPages.findText(root, "Harbor Gold ETF") != null);
        // unitNav is the string "1.2345", so this checks that the page shows the value with all
        // four decimals.
        assertTrue(FundPages.findText(root, "1.2345") != null);
    }

}
