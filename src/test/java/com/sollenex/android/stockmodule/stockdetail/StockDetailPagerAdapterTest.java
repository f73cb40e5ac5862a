/*
 * Checks the stock detail pages that StockDetailPagerAdapter feeds into a ViewPager, each page a
 * StockDetailFragment for one quote. The adapter's range is wider than the quote list:
 * getRealPosition maps a pager position back to a quote, and pages start near the middle of the
 * range. The host activity is a bare FragmentActivity themed for the chart. The tests check the
 * quote each page shows in its header, the chart request the page sends to MockWebServer, and the
 * switching of the tabs under the chart. Teardown resets the ChartSyncManager singleton along with
 * the server URL, so no chart state carries into the next test.
 */
package com.sollenex.android.stockmodule.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.stockchart.event.manager.ChartSyncManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.stockdetail.adapter.StockDetailPagerAdapter;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.StockDetailFragment;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.F10CNTabFragment;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.StockHotFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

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
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.PathDispatcher;

@RunWith(RobolectricTestRunner.class)
public class StockDetailPagerAdapterTest {

    /**
     * Fresh local server per test, also used to read back the chart request through paths.
     */
    private final MockWebServer server = new MockWebServer();
    private final PathDispatcher paths = PathDispatcher.on(server);

    @Before
    public void start() throws Exception {
        // The page's chart loads its data through the foundation's HttpService: point it here.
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
        // ChartSyncManager is a shared singleton, so it is reset before the next test builds new
        // charts.
        ChartSyncManager.getInstance().reset();
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    /**
     * Builds a plain FragmentActivity to host pages, themed before setup().
     */
    private static FragmentActivity host() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // the chart's period bar reads its colours from the stock theme
        controller.get().setTheme(com.sollenex.android.stockchart.R.style.ChartDayTheme);
        return controller.setup().get();
    }

    /**
     * Makes a quote whose name is its symbol, type 11, with the given price. The tests expect two
     * decimals with tick size 0.01: 10.5 shows as "10.50".
     */
    private static StockQuote quote(String symbol, double current) {
        StockQuote quote = new StockQuote(symbol, symbol, 11);
        quote.current = current;
        quote.tickSize = 0.01;
        return quote;
    }

    @Test
    public void eachPageShowsItsOwnQuoteInTheHeader() {
        FragmentActivity host = host();
        ViewPager pager = new ViewPager(host);
        // A pager that hosts fragments needs a view id for them to be attached under.
        pager.setId(View.generateViewId());
        host.setContentView(pager);
        ArrayList<StockQuote> quotes = new ArrayList<>();
        quotes.add(quote("SH600000", 10.5));
        quotes.add(quote("SZ000001", 12.34));
        StockDetailPagerAdapter adapter = new StockDetailPagerAdapter(host.getSupportFragmentManager(), host, quotes, 0, null);
        // The pager starts in the middle of its endless range, as StockDetailActivity starts it.
        int start = adapter.getCount() / 2 + 1;
        // The primary position is set before the adapter is attached, so it is known before the
        // pager first asks for pages.
        adapter.setPrimaryPosition(start);
        pager.setAdapter(adapter);
        pager.setCurrentItem(start, false);
        // Runs the posted fragment transactions and pager population so the current page and its
        // neighbour have views.
        shadowOf(Looper.getMainLooper()).idle();

        StockDetailFragment page = adapter.findFragmentByPosition(start);
        assertEquals("SZ000001", page.getQuote().symbol);
        TextView current = page.getView().findViewById(R.id.header_current);
        assertEquals("12.34", current.getText().toString());

        // The neighbour is delayed: it shows its quote once the activity hands it over.
        StockDetailFragment next = adapter.findFragmentByPosition(start + 1);
        // getRealPosition(start + 1) gives index 0 here, so the neighbour gets SH600000 at 10.5
        // and its header must read "10.50".
        next.setQuote(quotes.get(adapter.getRealPosition(start + 1)));
        TextView nextCurrent = next.getView().findViewById(R.id.header_current);
        assertEquals("10.50", nextCurrent.getText().toString());
    }

    @Test
    public void thePageChartLoadsItsQuoteFromTheServer() throws Exception {
        FragmentActivity host = host();
        ViewPager pager = new ViewPager(host);
        pager.setId(View.generateViewId());
        host.setContentView(pager);
        ArrayList<StockQuote> quotes = new ArrayList<>();
        quotes.add(quote("SH600000", 10.5));
        StockDetailPagerAdapter adapter = new StockDetailPagerAdapter(host.getSupportFragmentManager(), host, quotes, 0, null);
        // With a single quote, every position maps to it, so the middle of the range is used
        // directly.
        int start = adapter.getCount() / 2;
        adapter.setPrimaryPosition(start);
        pager.setAdapter(adapter);
        pager.setCurrentItem(start, false);
        shadowOf(Looper.getMainLooper()).idle();

        StockDetailFragment page = adapter.findFragmentByPosition(start);
        // The page's chart fragment must have built its indicator fragment by the time the looper
        // is idle.
        assertNotNull(page.chartFragment.getIndicatorFragment());
        // The chart request path starts with "/v5/stock/chart/" and must carry the page's symbol
        // as a query parameter.
        RecordedRequest request = paths.take("/v5/stock/chart/");
        assertNotNull(request);
        assertTrue(request.getPath(), request.getPath().startsWith("/v5/stock/chart/"));
        assertEquals("SH600000", request.getRequestUrl().queryParameter("symbol"));
    }

    @Test
    public void theTabsUnderTheChartSwitchTheirPages() {
        FragmentActivity host = host();
        StockDetailFragment page = StockDetailFragment.newInstance(quote("SH600000", 10.5), 0, "SH600000", false);
        // commitNow adds the page to the activity content at once, so the page has a view when the
        // looper is idled.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = page.getView().findViewById(R.id.stock_detail_tab_layout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(tabs.getTabAt(i).getText()).append(' ');
        }
        // Seven tab titles, joined with a trailing space after each.
        assertEquals("风向标 资金 资讯 公告 资料 财务 研报 ", titles.toString());
        // Before any tab is picked, the tab container holds the first tab's fragment.
        Fragment hot = page.getChildFragmentManager().findFragmentById(R.id.stock_detail_tab_container);
        assertTrue(hot instanceof StockHotFragment);

        // Picks the fifth tab (index 4). The old fragment is hidden rather than removed, which is
        // why the reference kept above can still be checked.
        tabs.getTabAt(4).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hot.isHidden());
        boolean f10Shown = false;
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            // Passes only when some child fragment is the F10 tab, is not hidden and has a view,
            // that is, it has actually been shown.
            f10Shown |= f instanceof F10CNTabFragment && !f.isHidden() && f.getView() != null;
        }
        assertTrue(f10Shown);
    }
}
