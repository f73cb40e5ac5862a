/*
 * Drives StockMarginBarView against a MockWebServer that is set up through
 * QuoteCenterListScreensTest helpers. For a type-30 quote, it waits until the served margin terms
 * reach the text views, checks their formatting, expands the detail, follows the list link and
 * then scans the recorded requests for the margin call with the stock's symbol. For a type-11
 * quote, it checks that the view adds no children and that no margin request was recorded. The
 * after hook clears the server URL and stops the server, so tests share neither.
 */
package com.sollenex.android.stock.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.stockmodule.quotecenter.activity.MarginTradingListActivity;
import com.sollenex.android.stockmodule.quotecenter.activity.QuoteCenterListScreensTest;
import com.sollenex.temp.stock.StockQuote;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The margin-finance panel asks for a marginable stock's terms and shows them, and its list link
 * opens the marginable list of the stock's market; a mainland stock gets no panel and no request.
 */
@RunWith(RobolectricTestRunner.class)
public class StockMarginBarViewTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        // Clears the singleton's base URL before the server shuts down, so a later test cannot
        // reach a stopped server.
        com.sollenex.android.config.AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    /**
     * Both flags are set on every quote, so the two tests differ only in symbol and type.
     */
    private static StockQuote quote(String symbol, int type) {
        StockQuote quote = new StockQuote(symbol, symbol, type);
        quote.finance = true;
        quote.sellEmpty = true;
        return quote;
    }

    @Test
    public void aMarginableHkStockShowsItsTermsAndOpensTheHkList() throws Exception {
        // short_available is served as the number 12000, and the view must show it formatted as
        // 12,000.00.
        QuoteCenterListScreensTest.serve(server, Map.of("/v5/stock/bar/ib/margin",
                "{\"data\":{\"symbol\":\"00700\",\"interest_rate\":\"5.5%\",\"long_initial_margin\":\"30%\","
                        + "\"short_margin\":\"40%\",\"short_fee_rate\":\"2%\",\"short_available\":12000}}"));
        Activity host = QuoteCenterListScreensTest.host();
        StockMarginBarView view = new StockMarginBarView(host);
        host.setContentView(view);
        view.setStockQuote(quote("00700", 30));

        TextView longMargin = view.findViewById(R.id.stock_long_margin_ratio_value);
        // Polls up to 300 times, sleeping 10 ms and advancing the main looper 20 ms each round, so
        // the response gets about three seconds of real time to arrive and be posted.
        for (int i = 0; i < 300 && !"30%".contentEquals(longMargin.getText()); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(20));
        }
        assertEquals("30%", longMargin.getText().toString());
        assertEquals("12,000.00", ((TextView) view.findViewById(R.id.stock_short_available_amount_value)).getText().toString());
        // Only the suffix is checked, so any label text before the 5.5% rate is allowed.
        assertTrue(((TextView) view.findViewById(R.id.margin_financing_rate)).getText().toString().endsWith("5.5%"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.margin_financing_info_view).getVisibility());

        // The click must reveal the detail view at once, with no looper idle in between.
        view.findViewById(R.id.expand_margin_financing_detail).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.margin_financing_detail_view).getVisibility());
        view.findViewById(R.id.margin_list).performClick();
        // Robolectric records the intent instead of starting the activity; type 30 must map to the
        // hk area extra.
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(MarginTradingListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("hk", started.getStringExtra("EXTRA_EXCHANGE_AREA"));

        boolean asked = false;
        RecordedRequest request;
        // Drains every recorded request, waiting up to one second for each, and ORs the matches so
        // that request order and extra requests do not matter.
        while ((request = server.takeRequest(1, TimeUnit.SECONDS)) != null) {
            asked |= request.getRequestUrl().encodedPath().startsWith("/v5/stock/bar/ib/margin")
                    && "00700".equals(request.getRequestUrl().queryParameter("symbol"));
        }
        assertTrue(asked);
    }

    @Test
    public void aMainlandStockGetsNoPanel() throws Exception {
        // An empty route map; any request that still reaches the server is checked below.
        QuoteCenterListScreensTest.serve(server, Map.of());
        Activity host = QuoteCenterListScreensTest.host();
        StockMarginBarView view = new StockMarginBarView(host);
        view.setStockQuote(quote("SH600000", 11));
        ShadowLooper.shadowMainLooper().idle();

        // No child means that the panel is not inflated at all for this quote, rather than
        // inflated and hidden.
        assertEquals(0, view.getChildCount());
        RecordedRequest request;
        // Each take waits 500 ms, so a margin request that arrives within that window still fails
        // the test.
        while ((request = server.takeRequest(500, TimeUnit.MILLISECONDS)) != null) {
            assertTrue(request.getPath(), !request.getPath().startsWith("/v5/stock/bar/ib/margin"));
        }
    }
}
