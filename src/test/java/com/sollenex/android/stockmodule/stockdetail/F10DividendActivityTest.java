/*
 * Runs F10DividendActivity against a MockWebServer routed through PathDispatcher. Setup points
 * AppConfig at the server and initialises FoundationConfig with a client whose error interceptor
 * never intercepts. The first test answers the bonus path and opens the page for an A-share quote.
 * It takes three recorded requests and checks each one's symbol, then polls the view tree for the
 * dividend rows. The second test answers empty lists, recreates the activity, and counts its
 * fragments.
 */
package com.sollenex.android.stockmodule.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.android.PathDispatcher;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The dividend and financing page of an A share: its three sections each ask for the stock's
 * bonus data, and the dividend section lists each year's plan with its ex-dividend date, or
 * "取消分红" for a cancelled one.
 */
@RunWith(RobolectricTestRunner.class)
public class F10DividendActivityTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * PathDispatcher is attached to the server when the field is set, before start(). It holds the
     * per-path answers and the recorded requests that take() returns.
     */
    private final PathDispatcher paths = PathDispatcher.on(server);

    @Before
    public void start() throws Exception {
        server.start();
        String url = server.url("/").toString();
        // The base URL is stored without the trailing slash that server.url("/") ends with.
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        // The client's error interceptor returns false from shouldIntercept for every code, and
        // its other callbacks are empty.
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(),
                new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication()).setConfig(new ErrorInterceptor() {
                    @Override
                    public boolean shouldIntercept(String errorCode) {
                        return false;
                    }

                    @Override
                    public void onErrorIntercept(SNBFApiError apiError) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onGc() {
                    }
                }).build());
    }

    @After
    public void stop() throws Exception {
        // AppConfig is shared across tests, so the URL is reset before the server stops.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void theDividendPlansOfTheStockAreListed() throws Exception {
        // Two yearly items. The first has an ex-dividend date in epoch milliseconds. The second
        // has only a cancellation date, which the page is expected to show as 取消分红. The additions
        // and allotment lists are empty.
        String body = "{\"data\":{\"items\":["
                + "{\"dividend_year\":\"2020年报\",\"plan_explain\":\"10派1元\",\"ashare_ex_dividend_date\":1600000000000},"
                + "{\"dividend_year\":\"2019年报\",\"plan_explain\":\"不分配\",\"cancle_dividend_date\":1500000000000}],"
                + "\"addtions\":[],\"allots\":[]}}";
        paths.answer("/v5/stock/f10/cn/bonus", body);
        StockQuote quote = new StockQuote();
        quote.symbol = "SH600000";
        quote.type = 11;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), F10DividendActivity.class);
        // The quote travels in the quote extra, and every bonus request is expected to carry its
        // symbol.
        intent.putExtra("quote", quote);
        F10DividendActivity activity = Robolectric.buildActivity(F10DividendActivity.class, intent).setup().get();

        // The page's three sections each make their own request, so three takes are needed. Each
        // take must yield a request for the bonus path with symbol SH600000.
        for (int i = 0; i < 3; i++) {
            RecordedRequest request = paths.take("/v5/stock/f10/cn/bonus");
            assertNotNull(request);
            assertTrue(request.getPath(), request.getPath().startsWith("/v5/stock/f10/cn/bonus"));
            assertEquals("SH600000", request.getRequestUrl().queryParameter("symbol"));
        }

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        // Polls up to 500 rounds of a 10 ms sleep plus an idle main looper, re-reading all texts
        // until the plan text shows.
        for (int i = 0; i < 500 && !texts.contains("10派1元"); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
            texts.clear();
            collectTexts(root, texts);
        }
        assertTrue(texts.toString(), texts.contains("2020年报"));
        assertTrue(texts.toString(), texts.contains("10派1元"));
        // The ex-dividend epoch value is expected formatted as year-month-day.
        assertTrue(texts.toString(), texts.contains("2020-09-13"));
        assertTrue(texts.toString(), texts.contains("取消分红"));
    }

    @Test
    public void aRotatedPageShowsEachSectionOnce() throws Exception {
        paths.answer("/v5/stock/f10/cn/bonus", "{\"data\":{\"items\":[],\"addtions\":[],\"allots\":[]}}");
        StockQuote quote = new StockQuote();
        quote.symbol = "SH600000";
        quote.type = 11;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), F10DividendActivity.class);
        intent.putExtra("quote", quote);
        // setup runs create through resume. recreate then destroys and rebuilds the activity,
        // restoring its fragments from saved state.
        ActivityController<F10DividendActivity> controller = Robolectric.buildActivity(F10DividendActivity.class, intent).setup();

        controller.recreate();
        ShadowLooper.shadowMainLooper().idle();

        // Three fragments after recreation means the restored sections were not joined by freshly
        // added copies.
        assertEquals(3, controller.get().getSupportFragmentManager().getFragments().size());
    }

    /**
     * Same pre-order text walk as the fragment tests' collect helper, so texts come out in layout
     * order.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
