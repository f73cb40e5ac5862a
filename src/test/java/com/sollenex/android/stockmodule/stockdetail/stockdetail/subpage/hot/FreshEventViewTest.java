/*
 * Drives FreshEventView against a MockWebServer. Setup points the app's server URL and the shared
 * foundation client at the local server. The test serves two underway events, calls update with a
 * quote, and checks that the request carried the quote's symbol. It then idles the main looper
 * until the adapter holds data, checks that both events are flagged small and mapped to the live
 * and topic view types, and binds one holder of each type to check its texts and play icon.
 * Teardown clears the server URL and shuts the server down.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;

import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.adapter.FreshEventAdapter;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.FreshEventBean;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.view.FreshEventView;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.android.PathDispatcher;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The hot tab's live/chart/topic banners: the stock's events under way are asked for, each is
 * drawn by the card of its type, and two or more are all made small.
 */
@RunWith(RobolectricTestRunner.class)
public class FreshEventViewTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Used below to queue a reply for a path with answer and to fetch the request recorded for
     * that path with take.
     */
    private final PathDispatcher paths = PathDispatcher.on(server);

    @Before
    public void start() throws Exception {
        server.start();
        // url("/") ends in a slash, and the substring drops it, so app paths that start with "/"
        // join onto the base without a doubled slash.
        String url = server.url("/").toString();
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        // The client's error interceptor answers false for every error code, and its other
        // callbacks do nothing.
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
        // Cleared before the shutdown, so nothing configured later keeps pointing at a stopped
        // server.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void eventsUnderWayAreShownByTheirTypesCard() throws Exception {
        // The two events have type 0 with live_type 2 and one speaker, and type 2 with read_count
        // "12345"; the view-type assertions below tie them to TYPE_LIVE and TYPE_TOPIC.
        paths.answer("/query/v1/symbol/underway", "{\"data\":["
                + "{\"id\":1,\"title\":\"live\",\"desc\":\"\",\"status\":\"on\",\"url\":\"u1\",\"read_count\":\"3\","
                + "\"time_des\":\"now\",\"type\":0,\"live_type\":2,\"speakers\":[{\"name\":\"a\",\"desc\":\"b\",\"head_img\":\"\"}]},"
                + "{\"id\":2,\"title\":\"topic\",\"desc\":\"aux\",\"status\":\"\",\"url\":\"u2\",\"read_count\":\"12345\","
                + "\"time_des\":\"1h\",\"type\":2,\"live_type\":0}]}");
        StockQuote quote = new StockQuote();
        quote.symbol = "SH600000";
        FreshEventView view = new FreshEventView(RuntimeEnvironment.getApplication());
        view.update(quote);

        RecordedRequest request = paths.take("/query/v1/symbol/underway");
        assertNotNull(request);
        assertTrue(request.getPath(), request.getPath().startsWith("/query/v1/symbol/underway"));
        // The quote's symbol travels as the symbol query parameter.
        assertEquals("SH600000", request.getRequestUrl().queryParameter("symbol"));

        RecyclerView list = view.findViewById(R.id.recycler_view);
        FreshEventAdapter adapter = (FreshEventAdapter) list.getAdapter();
        // Allows up to 500 rounds of 10 ms, about 5 seconds, idling the main looper each round so
        // posted results reach the adapter. The loop stops as soon as data arrives.
        for (int i = 0; i < 500 && adapter.getData().isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(2, adapter.getData().size());
        assertTrue(((FreshEventBean) adapter.getData().get(0)).isSmall());
        assertTrue(((FreshEventBean) adapter.getData().get(1)).isSmall());
        assertEquals(FreshEventAdapter.TYPE_LIVE, adapter.getItemViewType(0));
        assertEquals(FreshEventAdapter.TYPE_TOPIC, adapter.getItemViewType(1));

        // A holder is created and bound directly at position 1, the topic item, with no layout
        // pass needed.
        BaseViewHolder topic = adapter.createViewHolder(list, FreshEventAdapter.TYPE_TOPIC);
        adapter.onBindViewHolder(topic, 1);
        assertEquals("topic", ((TextView) topic.itemView.findViewById(R.id.tv_content)).getText().toString());
        // The read count is shown as given with "阅读" appended: "12345" becomes "12345阅读", with no
        // unit shortening.
        assertEquals("12345阅读", ((TextView) topic.itemView.findViewById(R.id.tv_view)).getText().toString());
        assertEquals("1h", ((TextView) topic.itemView.findViewById(R.id.tv_time)).getText().toString());

        BaseViewHolder live = adapter.createViewHolder(list, FreshEventAdapter.TYPE_LIVE);
        adapter.onBindViewHolder(live, 0);
        assertEquals(View.VISIBLE, live.itemView.findViewById(R.id.iv_play).getVisibility());
        // The speaker's name and description are joined with " ･ ": "a" and "b" give "a ･ b".
        assertEquals("a ･ b", ((TextView) live.itemView.findViewById(R.id.tv_name)).getText().toString());
    }
}
