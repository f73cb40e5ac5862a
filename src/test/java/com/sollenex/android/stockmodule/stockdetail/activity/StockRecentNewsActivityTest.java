/*
 * Checks that the news flash screen asks for a stock's latest news and lists each item under its
 * label, showing the time for news of today. The stock comes as a StockQuote in "extra_stock".
 * PathDispatcher answers the list path, keyed with its "max_id=-1" query, and returns the request.
 * Each test waits for the adapter's data, then measures and lays out the RecyclerView so the first
 * item row exists. Rows are found by adapter position, offset by the adapter's header count.
 */
package com.sollenex.android.stockmodule.stockdetail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.stockdetail.adapter.StockRecentNewsAdapter;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.android.PathDispatcher;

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
 * The stock's news flash screen: it asks for the latest 50 news of the stock and lists them,
 * each under its label, today's with their time.
 */
@RunWith(RobolectricTestRunner.class)
public class StockRecentNewsActivityTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Answers a given path with a body and returns the request recorded for that path.
     */
    private final PathDispatcher paths = PathDispatcher.on(server);

    @Before
    public void start() throws Exception {
        server.start();
        String url = server.url("/").toString();
        // Base URL stored without the trailing '/' that server.url("/") ends with.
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
    public void theLatestNewsOfTheStockAreListed() throws Exception {
        // The reply path includes "max_id=-1", so this answer and the take below apply only to the
        // first, newest-first page.
        paths.answer("/statuses/recent_news/list.json?max_id=-1", "{\"items\":[{\"id\":7,\"type\":3,\"stare_type\":\"快讯\","
                + "\"color\":1,\"created_at\":1600000000000,\"text\":\"t\",\"description\":\"d\"}],"
                + "\"next_id\":0,\"next_max_id\":-1}");
        StockQuote quote = new StockQuote();
        quote.symbol = "SH600000";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockRecentNewsActivity.class);
        intent.putExtra("extra_stock", quote);
        StockRecentNewsActivity activity = Robolectric.buildActivity(StockRecentNewsActivity.class, intent).setup().get();

        RecordedRequest request = paths.take("/statuses/recent_news/list.json?max_id=-1");
        assertNotNull(request);
        assertTrue(request.getPath(), request.getPath().startsWith("/statuses/recent_news/list"));
        // The stock goes out as symbol_id, not symbol.
        assertEquals("SH600000", request.getRequestUrl().queryParameter("symbol_id"));
        // an empty list asks from the newest on
        assertEquals("-1", request.getRequestUrl().queryParameter("since_id"));
        // The page size asked for is 50 items.
        assertEquals("50", request.getRequestUrl().queryParameter("size"));

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        StockRecentNewsAdapter adapter = (StockRecentNewsAdapter) list.getAdapter();
        // Polls up to 500 times at 10 ms, about five seconds, until the network reply has been
        // posted to the main thread and stored in the adapter.
        for (int i = 0; i < 500 && adapter.getData().isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        assertEquals(1, adapter.getData().size());
        // measure(0, 0) passes UNSPECIFIED specs of size 0. The layout pass then binds the visible
        // rows, so a view holder exists for the first item.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Adapter positions count header views first, so the first news item sits at
        // getHeaderLayoutCount(), which is 0 if there is no header.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(adapter.getHeaderLayoutCount());
        assertNotNull(row);
        TextView label = row.itemView.findViewById(R.id.tv_title);
        // The label shown is the item's stare_type.
        assertEquals("快讯", label.getText().toString());
    }

    @Test
    public void aNewsOfTodayShowsItsTime() throws Exception {
        // created_at is set to now, so the item always counts as news of today, whenever the test
        // runs.
        long now = System.currentTimeMillis();
        paths.answer("/statuses/recent_news/list.json?max_id=-1", "{\"items\":[{\"id\":7,\"type\":3,\"stare_type\":\"快讯\","
                + "\"created_at\":" + now + ",\"text\":\"t\"}],\"next_id\":0,\"next_max_id\":-1}");
        StockQuote quote = new StockQuote();
        quote.symbol = "SH600000";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockRecentNewsActivity.class);
        intent.putExtra("extra_stock", quote);
        StockRecentNewsActivity activity = Robolectric.buildActivity(StockRecentNewsActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        StockRecentNewsAdapter adapter = (StockRecentNewsAdapter) list.getAdapter();
        for (int i = 0; i < 500 && adapter.getData().isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(adapter.getHeaderLayoutCount());
        TextView time = row.itemView.findViewById(R.id.tv_time);
        // The expected text comes from the same formatter the row is expected to use, so the check
        // does not depend on the clock or time zone.
        assertEquals(com.sollenex.gear.util.DateUtil.formatTime(now), time.getText().toString());
    }
}
