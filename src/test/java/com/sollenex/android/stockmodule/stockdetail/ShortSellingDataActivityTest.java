/*
 * Runs ShortSellingDataActivity for symbol 00700 against a MockWebServer that gives the same
 * one-day answer to each short-data request. The test expects two requests, one per tab type. It
 * reads the first tab's list through its pull-to-refresh wrapper, waits until the adapter holds a
 * row, and checks one column title of the header. Setup and teardown point the app's base URL at
 * the server and back to null, with an error interceptor that handles nothing.
 */
package com.sollenex.android.stockmodule.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.stockmodule.R;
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
 * The short selling screen: its first tab asks for the stock's deal proportions and lists them
 * under the deal columns.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortSellingDataActivityTest {

    private final MockWebServer server = new MockWebServer();
    private final PathDispatcher paths = PathDispatcher.on(server);

    @Before
    public void start() throws Exception {
        server.start();
        String url = server.url("/").toString();
        // The server root's trailing slash is cut off before it is stored as the base URL.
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
        // The singleton base URL is reset so it does not outlive this server.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void theDealTabListsTheDealProportions() throws Exception {
        // one answer for each tab (the pager makes both pages)
        String answer = "{\"data\":{\"items\":["
                + "{\"timestamp\":1600000000000,\"volume\":1000,\"ssales_vol_ratio\":12.5,\"ssales_amt\":50000}]}}";
        // Registered once for the path; the test then takes two requests from it.
        paths.answer("/v5/stock/capital/short_data", answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortSellingDataActivity.class);
        // The symbol comes from this extra and is expected back as the symbol query of both
        // requests.
        intent.putExtra("extra_symbol", "00700");
        ShortSellingDataActivity activity = Robolectric.buildActivity(ShortSellingDataActivity.class, intent).setup().get();

        java.util.Set<String> types = new java.util.HashSet<>();
        // Two requests, one per page. Their types are gathered into a set and compared as a whole,
        // so either order passes.
        for (int i = 0; i < 2; i++) {
            RecordedRequest request = paths.take("/v5/stock/capital/short_data");
            assertNotNull(request);
            assertTrue(request.getPath(), request.getPath().startsWith("/v5/stock/capital/short_data"));
            // Both pages must ask for the same stock.
            assertEquals("00700", request.getRequestUrl().queryParameter("symbol"));
            types.add(request.getRequestUrl().queryParameter("type"));
        }
        // One request must ask for deal data and the other for position data, with no type
        // repeated.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("deal", "position")), types);

        SNBPullToRefreshListView refreshList = activity.findViewById(R.id.proportion_list_view);
        // getRefreshableView gives the inner ListView. Its adapter comes back wrapped in a
        // HeaderViewListAdapter, so the wrapped adapter is unwrapped to count only data rows, not
        // header views.
        ListView list = (ListView) refreshList.getRefreshableView();
        ListAdapter days = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Waits up to about five seconds, running the main looper each pass, until the adapter
        // holds at least one row.
        for (int i = 0; i < 500 && days.getCount() < 1; i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        // the one day of the answer, under the deal columns
        assertEquals(1, days.getCount());
        ViewGroup header = activity.findViewById(R.id.ll_parent);
        // Child 1 of the header row is expected to read as the short-selling ratio column.
        assertEquals("卖空比例", ((TextView) header.getChildAt(1)).getText().toString());
    }
}
