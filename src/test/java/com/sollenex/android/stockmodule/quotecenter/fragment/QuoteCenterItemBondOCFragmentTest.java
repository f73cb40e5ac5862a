/*
 * Drives QuoteCenterItemBondOCFragment against a MockWebServer whose dispatcher answers only
 * screener list requests and records each request's type parameter. Each reply echoes its type
 * into the row's symbol and name, so the test can tell which list's rows reached the screen. The
 * test polls the view tree until the first group's row appears, then checks that four types were
 * requested and which texts show. The static collect helper gathers every text recursively and is
 * reused by the plate page test.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.config.AppConfig;
import com.sollenex.android.stockmodule.StockSingleFragmentActivity;
import com.sollenex.android.stockmodule.quotecenter.activity.QuoteCenterListScreensTest;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The older bond page asks for its four lists and shows them once all four have answered, the first group open. */
@RunWith(RobolectricTestRunner.class)
public class QuoteCenterItemBondOCFragmentTest {

    /**
     * Handed to QuoteCenterListScreensTest.serve, and its dispatcher is then replaced within the
     * test.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        // AppConfig is a shared singleton, so its server URL is reset to null before the server is
        // shut down.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void theBondPageShowsTheRepurchaseGroupOnceAllFourListsAnswer() throws Exception {
        QuoteCenterListScreensTest.serve(server, Map.of());
        ArrayList<String> types = new ArrayList<>();
        // Because this dispatcher replaces serve()'s, every path other than the screener list gets
        // a 404. The types list is synchronized because MockWebServer dispatches on its own
        // threads.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().startsWith("/v5/stock/screener/quote/list")) {
                    return new MockResponse().setResponseCode(404);
                }
                String type = request.getRequestUrl().queryParameter("type");
                synchronized (types) {
                    types.add(type);
                }
                // Each list answers one row named after its type. For example, type convert gives
                // symbol convert1 and name convert债.
                return new MockResponse().setBody("{\"data\":{\"list\":[{\"symbol\":\"" + type + "1\",\"name\":\"" + type
                        + "债\",\"current\":2.5,\"percent\":0.1,\"net_profit\":6.85}]}}");
            }
        });
        Activity host = Robolectric.buildActivity(StockSingleFragmentActivity.class, StockSingleFragmentActivity.createIntentWithParams(
                RuntimeEnvironment.getApplication(), QuoteCenterItemBondOCFragment.class,
                QuoteCenterItemBondOCFragment.Companion.create("LIST_TYPE_BOND").getArguments())).setup().get();

        ArrayList<String> texts = new ArrayList<>();
        // Polls up to 300 rounds: sleep 10 ms for the network threads, advance the main looper 20
        // ms, then re-read all texts. It stops early once the repurchase row shows.
        for (int i = 0; i < 300 && !texts.contains("repurchase债"); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(20));
            texts.clear();
            collect(host.getWindow().getDecorView(), texts);
        }

        // Exactly four requests, so each of the four lists was fetched once.
        assertEquals(4, types.size());
        assertTrue(types.toString(), types.containsAll(java.util.List.of("repurchase", "convert", "national", "corp")));
        assertTrue(texts.toString(), texts.contains("repurchase债") && texts.contains("可转债") && texts.contains("企债"));
        // The convert list's row stays hidden while the group texts 可转债 and 企债 show, so only the
        // repurchase group is expanded.
        assertFalse(texts.toString(), texts.contains("convert债"));
    }

    /**
     * Pre-order, depth-first walk that adds a TextView's text before any children, so the list
     * follows layout order. Views that are neither text nor groups add nothing.
     */
    static void collect(android.view.View view, ArrayList<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
