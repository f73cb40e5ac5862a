/*
 * Checks that the capital flow list asks the server for a stock's history and shows each returned
 * day as a row. The stock arrives as a StockQuote in the "extra_stock" extra. PathDispatcher both
 * answers the history path with a one-day sample and hands back the recorded request. The test
 * then checks that request's query. It pumps the main looper until the row's texts show up in the
 * view tree, and collectTexts gathers those texts.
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
import org.robolectric.shadows.ShadowLooper;

/**
 * The capital flow list of a stock: it asks for the stock's last 20 days of capital history and
 * puts each day on a row with its date, change and net inflow.
 */
@RunWith(RobolectricTestRunner.class)
public class StockCapitalFlowListActivityTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Wraps the server so that answer(path, body) sets the reply for a path and take(path) returns
     * the request recorded for it.
     */
    private final PathDispatcher paths = PathDispatcher.on(server);

    @Before
    public void start() throws Exception {
        server.start();
        String url = server.url("/").toString();
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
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
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void theDaysOfTheCapitalHistoryAreListed() throws Exception {
        // One day of history: percent 1.25 must come out as "+1.25%", and the timestamp as the day
        // string checked below.
        paths.answer("/v5/stock/capital/history", "{\"data\":{\"symbol\":\"SH600000\",\"items\":["
                + "{\"timestamp\":1600000000000,\"close\":10.5,\"percent\":1.25,\"amount\":1200000,"
                + "\"xlarge\":500000,\"large\":700000,\"medium\":-300000,\"small\":-900000}]}}");
        StockQuote quote = new StockQuote();
        quote.symbol = "SH600000";
        quote.name = "浦发银行";
        quote.type = 11;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockCapitalFlowListActivity.class);
        intent.putExtra("extra_stock", quote);
        // setup() runs the activity through create, start and resume, which is when the history
        // request is sent.
        StockCapitalFlowListActivity activity = Robolectric.buildActivity(StockCapitalFlowListActivity.class, intent).setup().get();

        RecordedRequest request = paths.take("/v5/stock/capital/history");
        assertNotNull(request);
        assertTrue(request.getPath(), request.getPath().startsWith("/v5/stock/capital/history"));
        assertEquals("SH600000", request.getRequestUrl().queryParameter("symbol"));
        // The count parameter must be "20", the number of days the list asks for.
        assertEquals("20", request.getRequestUrl().queryParameter("count"));

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        // Polls for up to 500 rounds of 10 ms, about five seconds: the sleep gives the network
        // thread time to answer, idle() runs whatever it posted to the main thread, and the text
        // list is rebuilt each round so stale texts never match.
        for (int i = 0; i < 500 && !texts.contains("20200913"); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
            texts.clear();
            collectTexts(root, texts);
        }
        assertTrue(texts.toString(), texts.contains("20200913"));
        // A positive percent gets a leading plus sign and a percent suffix: 1.25 becomes "+1.25%".
        assertTrue(texts.toString(), texts.contains("+1.25%"));
    }

    /**
     * Walks the view tree depth first and adds the text of every TextView it meets, in tree order.
     * Groups are searched through their children, so rows inside lists are found too.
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
