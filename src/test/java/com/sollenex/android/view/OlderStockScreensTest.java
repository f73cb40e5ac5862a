/*
 * Opens the stock page, hot stocks, a user's portfolio and the investment calendar against a
 * per-test local API rule. Each test registers its answers before building the screen, because
 * screens start their requests during setup. Each test then waits until the views show the
 * answered data and checks the query the screen sent.
 */
package com.sollenex.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.model.PortFolio;
import com.sollenex.android.view.widget.PullToRefreshListViewWithMore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The older stock page (its quote tab with the chart), hot stocks, a user's portfolio and the
 * investment calendar of package view against a local API.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderStockScreensTest {
    /**
     * Starts with no answers; each test adds the paths its screen asks for.
     */
    @Rule
    public final OlderApiServer api = new OlderApiServer();

    /**
     * A quote with change 0.2 and percentage 1.94, which the stock page must show as "+0.2
     * (+1.94%)".
     */
    private static final String QUOTE = "{\"symbol\":\"SH600000\",\"name\":\"浦发银行\",\"type\":\"11\","
            + "\"current\":10.5,\"change\":0.2,\"percentage\":1.94,\"last_close\":10.3}";

    @Test
    public void theStockPageShowsTheQuoteAndDrawsTheMinuteChart() throws Exception {
        // The two chart points are 60000 ms apart, one minute, matching the minute period the page
        // requests.
        api.answer("/stock/quote.json", "{\"quotes\":[" + QUOTE + "]}")
                .answer("/stock/chart.json", "{\"chartlist\":[{\"timestamp\":1355450400000,\"current\":10.4,\"volume\":100},"
                        + "{\"timestamp\":1355450460000,\"current\":10.5,\"volume\":200}]}")
                .answer("/stocks/portfolio/following.json", "{\"following\":true}");
        // The stock handed in the intent; the page title comes from its name.
        PortFolio stock = new PortFolio();
        stock.setSymbol("SH600000");
        stock.setName("浦发银行");
        stock.setType("11");
        StockDetailActivity activity = Robolectric.buildActivity(StockDetailActivity.class,
                new Intent().putExtra(StockDetailActivity.EXTRA_STOCK, stock)).setup().get();
        assertEquals("浦发银行", activity.getTitle().toString());

        // The change view sits inside the common_stock include and is filled only after the quote
        // answer arrives.
        OlderApiServer.idleUntil(() -> {
            TextView change = (TextView) activity.findViewById(R.id.common_stock).findViewById(R.id.d_top_right);
            return change != null && "+0.2 (+1.94%)".equals(change.getText().toString());
        });
        String chart = api.find("GET", "/stock/chart.json");
        assertTrue(chart, chart.contains("symbol=SH600000") && chart.contains("period=minute"));
        android.view.ViewGroup chartLayout = (android.view.ViewGroup) activity.findViewById(R.id.common_stock)
                .findViewById(R.id.v_local_chart);
        // The chart is added as a single child of its layout once the chart answer is drawn.
        assertEquals(1, chartLayout.getChildCount());
        // The page also asks whether the user follows the stock.
        assertNotNull(api.find("GET", "/stocks/portfolio/following.json"));
    }

    @Test
    public void theHotStocksAreListed() throws Exception {
        api.answer("/stocks/hot.json", "{\"stocks\":[" + QUOTE + "]}");
        HotStocksActivity activity = Robolectric.buildActivity(HotStocksActivity.class).setup().get();
        OlderApiServer.idleUntil(() -> {
            ListView list = (ListView) activity.findViewById(R.id.hot_stock_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
        });
        assertTrue(api.find("GET", "/stocks/hot.json").contains("type="));
    }

    @Test
    public void aUsersPortfolioListsTheQuotesOfItsFirstGroup() throws Exception {
        // The group lists its stocks comma-separated; the page then asks quotes for exactly that
        // list, the comma encoded as %2C.
        api.answer("/stocks/groups.json", "{\"groups\":[{\"id\":1,\"name\":\"全部\",\"stocks\":\"SH600000,SZ000001\"}]}")
                .answer("/stock/quote.json", "{\"quotes\":[" + QUOTE + ",{\"symbol\":\"SZ000001\",\"name\":\"平安银行\","
                        + "\"type\":\"11\",\"current\":12.1}]}");
        PortFolioListActivity activity = Robolectric.buildActivity(PortFolioListActivity.class,
                new Intent().putExtra(PortFolioListActivity.EXTRA_SCREENNAME, 5L)).setup().get();
        // The pull-to-refresh widget wraps the list; getRefreshableView returns the inner ListView
        // holding the rows.
        ListView list = ((PullToRefreshListViewWithMore) activity.findViewById(R.id.pulltorefresh)).getRefreshableView();
        OlderApiServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        assertTrue(api.find("GET", "/stocks/groups.json").contains("uid=5"));
        assertTrue(api.find("GET", "/stock/quote.json").contains("code=SH600000%2CSZ000001"));
    }

    @Test
    public void theCalendarListsTheStocksEvents() throws Exception {
        api.answer("/calendar/events.json", "{\"events\":[{\"id\":3,\"title\":\"年报披露\",\"start_date\":1355450400000,"
                + "\"all_day\":true,\"stock\":\"浦发银行\"}]}");
        InvestmentCalendarActivity activity = Robolectric.buildActivity(InvestmentCalendarActivity.class,
                new Intent().putExtra("sotkc_symbol_extra", "SH600000")).setup().get();
        // The event is shown as the stock name and the title joined by a colon, found anywhere in
        // the window's views.
        OlderApiServer.idleUntil(() -> com.sollenex.android.community.ApiServerRule.shows(
                activity.getWindow().getDecorView(), "浦发银行:年报披露"));
        assertTrue(api.find("GET", "/calendar/events.json").contains("symbol=SH600000"));
    }
}
