/*
 * Runs the A-share shareholder activity against a local MockWebServer. The server answers the
 * top-holders path with two holders and one report period, records the symbol query of each such
 * call, and returns 404 for any other path. Setup points the app's base URL at that server and
 * initialises the client with an error interceptor that takes over no errors; teardown clears the
 * URL and stops the server. The test launches the activity with a quote and polls the view tree
 * until the second holder's change text appears. It then checks the recorded symbols and the
 * listed texts, and draws the first bar chart into a bitmap to count pixels of one bar colour.
 */
package com.sollenex.android.stockmodule.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.stockmodule.stockdetail.view.F10ShareHolderBarChart;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The shareholder page of an A share: the ten largest holders are asked for by the stock's symbol,
 * listed with their change, and their ratios drawn as bars.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class F10ShareHolderDetailActivityTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Written from the server's dispatch thread and read on the test thread, so both sides lock on
     * the list itself.
     */
    private final List<String> holderSymbols = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/v5/stock/f10/cn/top_holders")) {
                    synchronized (holderSymbols) {
                        holderSymbols.add(request.getRequestUrl().queryParameter("symbol"));
                    }
                    // The first holder has no chg field and the second has chg 0. The test expects
                    // these to show as a new holder and as unchanged, so both cases come from this
                    // one answer.
                    return new MockResponse().setBody("{\"data\":{\"items\":["
                            + "{\"holder_name\":\"上海国际集团有限公司\",\"held_num\":6000000000,\"held_ratio\":20.5},"
                            + "{\"holder_name\":\"中国移动通信集团\",\"held_num\":5000000000,\"held_ratio\":18.2,\"chg\":0}],"
                            + "\"times\":[{\"name\":\"2020年报\",\"value\":1600000000000}]}}");
                }
                // A 404 for every other path, so only the top-holders call returns data.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        String url = server.url("/").toString();
        // server.url("/") ends in a slash, which is cut off before the root is stored as the app's
        // base URL.
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(),
                new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication()).setConfig(new ErrorInterceptor() {
                    @Override
                    public boolean shouldIntercept(String errorCode) {
                        // Returning false leaves every error code to the client's normal handling;
                        // the other callbacks do nothing.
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
        // The base URL is held by a singleton, so it is reset here to keep this server's address
        // from carrying into later tests.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void theTopHoldersAreListedAndDrawn() throws Exception {
        StockQuote quote = new StockQuote();
        quote.symbol = "SH600000";
        quote.type = 11;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), F10ShareHolderDetailActivity.class);
        // The activity reads the quote from this extra; its symbol is what the server expects in
        // the request.
        intent.putExtra("extra_stock", quote);
        F10ShareHolderDetailActivity activity = Robolectric.buildActivity(F10ShareHolderDetailActivity.class, intent).setup().get();

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        // Polls up to 500 times, 10 ms apart, so roughly five seconds at most. Each pass sleeps to
        // let the network thread answer, runs the main looper so posted results reach the views,
        // then collects the texts again from scratch. The loop stops once the unchanged label
        // appears, which only the second holder produces.
        for (int i = 0; i < 500 && !texts.contains("不变"); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
            texts.clear();
            collectTexts(root, texts);
        }
        synchronized (holderSymbols) {
            // Exactly two calls reach the top-holders path; only the first one's symbol is
            // checked.
            assertEquals(2, holderSymbols.size());
            assertEquals("SH600000", holderSymbols.get(0));
        }
        // Passing the collected texts as the message shows everything on screen when the assertion
        // fails.
        assertTrue(texts.toString(), texts.contains("上海国际集团有限公司"));
        assertTrue(texts.toString(), texts.contains("新进股东"));
        assertTrue(texts.toString(), texts.contains("不变"));

        List<F10ShareHolderBarChart> charts = new ArrayList<>();
        collectCharts(root, charts);
        assertTrue(charts.size() > 0);
        F10ShareHolderBarChart chart = charts.get(0);
        assertEquals(View.VISIBLE, chart.getVisibility());
        // The chart gets a fixed 600 by 300 frame directly, matching the bitmap, so its drawing
        // lands inside the bitmap whatever size the window gave it.
        chart.layout(0, 0, 600, 300);
        Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        // The class runs in native graphics mode, which is what makes this draw write real pixels
        // into the bitmap.
        chart.draw(new Canvas(bitmap));
        int barPixels = 0;
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 300; y++) {
                // Only pixels that exactly equal this opaque colour are counted, so blended edges
                // do not count; one matching pixel passes.
                if (bitmap.getPixel(x, y) == 0xFF3B7EEE) {
                    barPixels++;
                }
            }
        }
        assertTrue(barPixels > 0);
    }

    /**
     * Walks the tree depth-first and adds each TextView's text in child order. A view that is both
     * a TextView and a ViewGroup is added and also descended into.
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

    /**
     * Same depth-first walk as collectTexts, keeping every bar chart found in tree order.
     */
    private static void collectCharts(View view, List<F10ShareHolderBarChart> charts) {
        if (view instanceof F10ShareHolderBarChart) {
            charts.add((F10ShareHolderBarChart) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectCharts(group.getChildAt(i), charts);
            }
        }
    }
}
