/*
 * Checks the landscape chart screen against a stock list cached in the shared StockCache
 * singleton. The screen picks a stock by the "extra.stock_index" intent extra. Each test fills the
 * cache, builds the activity only up to create, and reads its header views or its finishing state.
 * Setup points AppConfig and the foundation client at a local MockWebServer. Teardown clears the
 * server URL and the cached list so later tests start empty.
 */
package com.sollenex.android.stockmodule.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.stockmodule.R;
import com.sollenex.stock.cache.StockCache;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The landscape chart screen: it opens on the stock at the given index of the cached list.
 */
@RunWith(RobolectricTestRunner.class)
public class StockBigChartActivityTest {

    /**
     * A fresh local HTTP server per test instance, started in start() and shut down in stop().
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        server.start();
        // server.url("/") always ends in '/', so the next line cuts that last character and stores
        // the base URL without a trailing slash.
        String url = server.url("/").toString();
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        // Initialises the foundation with a client whose error interceptor claims no error code
        // and ignores errors and GC callbacks, so failed calls cannot stop a test.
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
        // StockCache is a process-wide singleton, so a list left here would be what the next
        // test's screen opens on.
        StockCache.getInstance().setStockList(null);
        server.shutdown();
    }

    @Test
    public void opensOnTheIndexedStockOfTheCachedList() {
        ArrayList<StockQuote> list = new ArrayList<>();
        // Two stocks, so index 1 below picks the second one, SZ000001.
        list.add(new StockQuote("SH600000", "浦发银行", 11));
        list.add(new StockQuote("SZ000001", "平安银行", 11));
        StockCache.getInstance().setStockList(list);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockBigChartActivity.class);
        // Index 1 of a two-item list is in range, so the screen stays open and shows the second
        // stock.
        intent.putExtra("extra.stock_index", 1);
        // Only created: the chart's layout pass re-posts itself until the chart has a height,
        // which a test looper never gives it.
        StockBigChartActivity activity = Robolectric.buildActivity(StockBigChartActivity.class, intent).create().get();

        // An in-range index keeps the screen open, unlike the out-of-range case at the end of the
        // file.
        assertFalse(activity.isFinishing());
        assertEquals("平安银行", ((TextView) activity.findViewById(R.id.stockNameView)).getText().toString());
        assertEquals("SZ000001", ((TextView) activity.findViewById(R.id.stockCodeView)).getText().toString());
        // These quotes are built from symbol, name and type alone and carry no price, so the price
        // view shows the "--" placeholder.
        assertEquals("--", ((TextView) activity.findViewById(R.id.currentPriceView)).getText().toString());
    }

    /** Laid out on a landscape screen, the header's views leave the chart the rest of the height. */
    @Test
    public void theChartTakesTheHeightUnderTheHeader() {
        ArrayList<StockQuote> list = new ArrayList<>();
        list.add(new StockQuote("SH600000", "浦发银行", 11));
        StockCache.getInstance().setStockList(list);
        // No index extra is put here: this test only checks layout, not which stock is chosen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockBigChartActivity.class);
        StockBigChartActivity activity = Robolectric.buildActivity(StockBigChartActivity.class, intent).create().get();
        View root = activity.getWindow().getDecorView();
        // Measures the whole window at exactly 800 by 480, a landscape size, since a created-only
        // activity is never laid out by the test looper.
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 800, 480);

        // 240 is half of the 480 height, so the chart must get more than half the screen once the
        // header has taken its share.
        assertTrue(activity.findViewById(R.id.chart_fragment_container).getHeight() > 240);
    }

    @Test
    public void anIndexOutsideTheListClosesTheScreen() {
        ArrayList<StockQuote> list = new ArrayList<>();
        list.add(new StockQuote("SH600000", "浦发银行", 11));
        StockCache.getInstance().setStockList(list);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockBigChartActivity.class);
        // Index 3 is past the end of a one-item list (valid indexes are 0 only), which must close
        // the screen at once.
        intent.putExtra("extra.stock_index", 3);
        StockBigChartActivity activity = Robolectric.buildActivity(StockBigChartActivity.class, intent).create().get();

        assertTrue(activity.isFinishing());
    }
}
