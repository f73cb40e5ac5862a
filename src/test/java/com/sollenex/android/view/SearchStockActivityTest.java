/*
 * Starts a JDK HttpServer on a free local port that answers the followed-stocks path with two
 * stocks, and points SnowBallClient's static apiBase at it. The picker loads that list in the
 * background, so the test polls the main looper until both rows appear. Typing then filters the
 * results, and tapping a result sets the activity's result intent.
 */
package com.sollenex.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.Stock;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The stock picker of the older screens: lists the followed stocks from a local API, filters them
 * by the typed text and answers the tapped one.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchStockActivityTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, read back when apiBase is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/stocks/portfolio/stocks.json", exchange -> {
            // Two followed stocks; only the second's code contains "000002".
            byte[] bytes = ("{\"stocks\":[{\"name\":\"浦发银行\",\"code\":\"SH600000\"},"
                    + "{\"name\":\"万科A\",\"code\":\"SZ000002\"}]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // apiBase is static, so it must be set before the activity is built to send its request
        // here.
        SnowBallClient.apiBase = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Stopping with no delay frees the port between tests.
        server.stop(0);
    }

    /**
     * Tries up to 200 times with 25 ms sleeps, about 5 seconds, idling the main looper each round
     * so posted results run; the final assert fails the test on timeout.
     */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void picksAFollowedStockMatchedByTheTypedText() throws Exception {
        SearchStockActivity activity = Robolectric.buildActivity(SearchStockActivity.class).setup().get();
        ListView followed = (ListView) activity.findViewById(R.id.attentioned_stocks);
        idleUntil(() -> followed.getAdapter().getCount() == 2);

        ((EditText) activity.findViewById(R.id.search_text)).setText("000002");
        ListView results = (ListView) activity.findViewById(R.id.search_result);
        // Filtering runs on the text change itself, leaving only SZ000002 without any wait.
        assertEquals(1, results.getAdapter().getCount());
        // Taps the first result; the null view and id 0 are enough for the list's click listener.
        results.performItemClick(null, 0, 0);

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        // The picked stock comes back as a parcelable extra in the result.
        Stock picked = Shadows.shadowOf(activity).getResultIntent().getParcelableExtra("extra_stock_entry");
        assertEquals("万科A", picked.getName());
    }
}
