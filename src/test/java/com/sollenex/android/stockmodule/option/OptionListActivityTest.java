/*
 * Serves canned quote, expiry and option-list answers from a MockWebServer and stores the "TWO"
 * option layout. It then opens OptionListActivity for one stock and checks two things: a list
 * request went out for the single served expiry with an empty put_call_ind, and the page is still
 * shown although that list answer holds no data. The after-hook puts the stored layout back to
 * "T", clears AppConfig's server URL and shuts the server down, because the preference storage and
 * the AppConfig singleton outlive a test.
 */
package com.sollenex.android.stockmodule.option;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sollenex.android.config.AppConfig;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.quotecenter.activity.QuoteCenterListScreensTest;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The option list in its two-sided layout asks for the first expiry's options; an expiry with none keeps the page. */
@RunWith(RobolectricTestRunner.class)
public class OptionListActivityTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own server.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        StockPreferences.getStockNameStorage().putString("key_option_layout", "T");
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void anExpiryWithoutOptionsKeepsThePage() throws Exception {
        QuoteCenterListScreensTest.serve(server, Map.of(
                "/v5/stock/quote.json", "{\"data\":{\"quote\":{\"symbol\":\"AAPL\",\"name\":\"苹果\",\"type\":0,\"current\":190.5}}}",
                "/v5/stock/option/us/expiration_dates", "{\"data\":{\"items\":[\"1700000000\"]}}",
                "/v5/stock/option/us/list", "{\"data\":{}}"));
        // Stored before the activity is built.
        StockPreferences.getStockNameStorage().putString("key_option_layout", "TWO");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptionListActivity.class)
                .putExtra("extra_stock", new StockQuote("AAPL", "苹果", 0));
        OptionListActivity screen = Robolectric.buildActivity(OptionListActivity.class, intent).setup().get();
        // The recorded request paths, collected until a request matches asksForBothSides. They
        // also serve as the failure message below.
        ArrayList<String> paths = QuoteCenterListScreensTest.requestsUntil(server, OptionListActivityTest::asksForBothSides);
        // Runs main-looper work due within the next second, so the empty list answer is handled
        // before the page is checked.
        ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofSeconds(1));

        assertTrue(paths.toString(), paths.stream().anyMatch(OptionListActivityTest::asksForBothSides));
        // The page counts as kept when the activity is not finishing and its decor view is shown.
        assertTrue(!screen.isFinishing() && screen.getWindow().getDecorView().isShown());
    }

    /**
     * Matches the option-list request for the served expiry whose put_call_ind is present but
     * empty. The empty value is either followed by another parameter ("&") or ends the path.
     */
    private static boolean asksForBothSides(String path) {
        return path.startsWith("/v5/stock/option/us/list") && path.contains("expiration_date_timestamp=1700000000")
                && (path.contains("put_call_ind=&") || path.endsWith("put_call_ind="));
    }
}
