/*
 * Drives HorizontalPortfolioItemActivity and its HorizontalPortfolioListAdapter against a
 * MockWebServer loaded through QuoteCenterListScreensTest.serve. open passes a Portfolio with id 5
 * and the given type and category as intent extras. waitFor advances background work and the main
 * looper until a text shows, and collect gathers the texts of shown TextViews in tree order, so
 * index comparisons follow the screen order. The tests cover a stock group with quotes and percent
 * sorting, a row tap mapped into the chart's stock list, row recycling, a cube group, rows passed
 * in by the caller, an empty group and a failed load.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.android.stockmodule.quotecenter.activity.QuoteCenterListScreensTest;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The older landscape watch list opens with a group and its category as extras, loads the group's
 * stocks and their quotes and lists them; a header tap sorts the rows; a group without stocks
 * shows the empty view and a failed load the error.
 */
@RunWith(RobolectricTestRunner.class)
public class HorizontalPortfolioItemActivityTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        // The global server URL is reset before the server stops, so later tests do not reach this
        // server's address.
        com.sollenex.android.config.AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    /**
     * Every quote has type 11, status 1 and last_close 10, and chg repeats the percent; a percent
     * of 3.4 is what shows as "+3.40%".
     */
    private static String quote(String symbol, String name, double current, double percent) {
        return "{\"quote\":{\"symbol\":\"" + symbol + "\",\"name\":\"" + name + "\",\"type\":11,\"status\":1,\"current\":"
                + current + ",\"percent\":" + percent + ",\"chg\":" + percent + ",\"last_close\":10}}";
    }

    /**
     * category is set inside the Portfolio and also as its own extra, type only inside the
     * Portfolio, and arg_user_id is passed as a long 0.
     */
    private static HorizontalPortfolioItemActivity open(int category, int type) {
        Portfolio portfolio = new Portfolio();
        portfolio.setId(5);
        portfolio.setName("银行");
        portfolio.setType(type);
        portfolio.setCategory(category);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HorizontalPortfolioItemActivity.class)
                .putExtra("arg_portfolio", portfolio)
                .putExtra("arg_category", category)
                .putExtra("arg_user_id", 0L);
        return Robolectric.buildActivity(HorizontalPortfolioItemActivity.class, intent).setup().get();
    }

    /**
     * The list is cleared and refilled each round, so the result is the last snapshot; after about
     * 3 s it is returned even if it lacks the text, and the caller's assertions then fail with its
     * contents.
     */
    private static ArrayList<String> waitFor(android.app.Activity activity, String text) throws Exception {
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < 300 && !texts.contains(text); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(20));
            texts.clear();
            collect(activity.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, ArrayList<String> texts) {
        // isShown needs the view and every ancestor visible and attached, so hidden rows, headers
        // and empty views add no text.
        if (view instanceof android.widget.TextView && view.isShown()) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        // Children are visited depth first in child order, so texts earlier on screen usually come
        // earlier in the list.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void aStockGroupListsItsStocksWithTheirQuotesAndSortsByPercent() throws Exception {
        QuoteCenterListScreensTest.serve(server, Map.of(
                "/v5/stock/portfolio/stock/list", "{\"data\":{\"stocks\":[{\"symbol\":\"SH600000\",\"name\":\"浦发银行\",\"type\":11},"
                        + "{\"symbol\":\"SZ000001\",\"name\":\"平安银行\",\"type\":11}]}}",
                "/v5/stock/batch/quote", "{\"data\":{\"items\":[" + quote("SH600000", "浦发银行", 10.5, 1.2) + ","
                        + quote("SZ000001", "平安银行", 12.3, 3.4) + "]}}"));
        // Category 2 with type 1 makes the screen load stocks from the portfolio stock list.
        HorizontalPortfolioItemActivity activity = open(2, 1);

        ArrayList<String> texts = waitFor(activity, "+3.40%");
        assertTrue(texts.toString(), texts.contains("+1.20%"));
        // the group's order, as the server sent it
        assertTrue(texts.toString(), texts.indexOf("浦发银行") < texts.indexOf("平安银行"));

        // the percent column's first tap sorts the rows descending
        activity.findViewById(R.id.item3_ll).performClick();
        // The sort changes the adapter, so the main looper is idled to lay out the new rows before
        // the texts are read again.
        ShadowLooper.shadowMainLooper().idle();
        texts.clear();
        collect(activity.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.indexOf("平安银行") < texts.indexOf("浦发银行"));

        boolean askedGroup = false;
        RecordedRequest request;
        // The loop drains every recorded request and stops after one second with none arriving.
        while ((request = server.takeRequest(1, TimeUnit.SECONDS)) != null) {
            // With category 2 and type 1, the stock-list request must have category=2 and no pid
            // parameter.
            if (request.getRequestUrl().encodedPath().startsWith("/v5/stock/portfolio/stock/list")) {
                // the group id goes out for type 2 groups only
                askedGroup |= "2".equals(request.getRequestUrl().queryParameter("category"))
                        && request.getRequestUrl().queryParameter("pid") == null;
            }
        }
        assertTrue(askedGroup);
    }

    @Test
    public void tappingARowBelowAStockWithoutQuoteOpensTheChartOnTheTappedStock() throws Exception {
        // The quote answer covers only SZ000001, so the first row, SH600000, has no quote.
        QuoteCenterListScreensTest.serve(server, Map.of(
                "/v5/stock/portfolio/stock/list", "{\"data\":{\"stocks\":[{\"symbol\":\"SH600000\",\"name\":\"浦发银行\",\"type\":11},"
                        + "{\"symbol\":\"SZ000001\",\"name\":\"平安银行\",\"type\":11}]}}",
                "/v5/stock/batch/quote", "{\"data\":{\"items\":[" + quote("SZ000001", "平安银行", 12.3, 3.4) + "]}}"));
        HorizontalPortfolioItemActivity activity = open(2, 1);
        waitFor(activity, "+3.40%");

        // The search below picks the list that has the row click listener, since the screen may
        // hold more than one list of this type.
        com.sollenex.android.commonui.widget.HorizontalPortfolioListView list = findList(activity.getWindow().getDecorView());
        // the second row, 平安银行; the first row, 浦发银行, has no quote
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);

        // The chart receives an index into StockCache's stock list; mapping it back must give
        // SZ000001, so the index points at the tapped stock even though the row before it has no
        // quote.
        Intent started = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        int index = started.getIntExtra("extra.stock_index", -1);
        java.util.List<com.sollenex.temp.stock.StockQuote> chartStocks = com.sollenex.stock.cache.StockCache.getInstance().getStockList();
        assertEquals("SZ000001", chartStocks.get(index).symbol);
    }

    /**
     * Depth-first search that returns the first matching list with an item click listener, or null
     * if the tree holds none.
     */
    private static com.sollenex.android.commonui.widget.HorizontalPortfolioListView findList(View view) {
        // the list the screen set its row click on (the pull-to-refresh list holds it)
        if (view instanceof com.sollenex.android.commonui.widget.HorizontalPortfolioListView
                && ((android.widget.ListView) view).getOnItemClickListener() != null) {
            return (com.sollenex.android.commonui.widget.HorizontalPortfolioListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                com.sollenex.android.commonui.widget.HorizontalPortfolioListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aRecycledRowShowsTheNameOfAStockWhoseQuoteHasNotArrived() throws Exception {
        // The adapter is used directly with no server: two stocks, with a quote merged for the
        // first only.
        android.app.Activity host = QuoteCenterListScreensTest.host();
        com.sollenex.android.stock.adapter.HorizontalPortfolioListAdapter adapter =
                new com.sollenex.android.stock.adapter.HorizontalPortfolioListAdapter(host);
        ArrayList<com.sollenex.temp.stock.PortfolioStock> stocks = new ArrayList<>();
        for (String[] s : new String[][]{{"SH600000", "浦发银行"}, {"SZ000001", "平安银行"}}) {
            com.sollenex.temp.stock.PortfolioStock stock = new com.sollenex.temp.stock.PortfolioStock();
            stock.setSymbol(s[0]);
            stock.setStockName(s[1]);
            stock.setType(11);
            stocks.add(stock);
        }
        Portfolio portfolio = new Portfolio();
        portfolio.setType(1);
        portfolio.setCategory(2);
        adapter.setPortfolio(portfolio);
        adapter.setStocks(stocks);
        com.sollenex.temp.stock.StockQuoteV4 quote = new com.sollenex.temp.stock.StockQuoteV4("浦发银行", "SH600000");
        quote.setType(11);
        quote.setCurrent(10.5);
        // mergeQuotes takes quotes keyed by symbol; no entry for SZ000001 means the second row has
        // no quote.
        adapter.mergeQuotes(Map.of("SH600000", quote));

        android.widget.FrameLayout parent = new android.widget.FrameLayout(host);
        // Passing the first stock's row back as convertView for position 1 makes the adapter
        // refill a view that still shows 浦发银行.
        View row = adapter.getView(0, null, parent);
        // the first stock's row is reused for the second, which has no quote yet
        row = adapter.getView(1, row, parent);

        // Name and code must both be replaced by the second stock's values, even though only the
        // first stock has a quote.
        assertEquals("平安银行", ((android.widget.TextView) row.findViewById(R.id.stockName)).getText().toString());
        assertEquals("SZ000001", ((android.widget.TextView) row.findViewById(R.id.stockCode)).getText().toString());
    }

    @Test
    public void theUsersCubesListWithTheirNetValueAndDailyGain() throws Exception {
        // The cube list gives symbols and names, and the quote answer is an object keyed by symbol
        // with net_value and daily_gain.
        QuoteCenterListScreensTest.serve(server, Map.of(
                "/cubes/list", "{\"list\":[{\"symbol\":\"ZH010389\",\"name\":\"稳健组合\"}]}",
                "/cubes/quote", "{\"ZH010389\":{\"symbol\":\"ZH010389\",\"name\":\"稳健组合\",\"net_value\":1.2345,\"daily_gain\":0.5}}"));
        // Category 1 with type 4 makes the screen request /cubes/list and /cubes/quote instead of
        // the stock paths.
        HorizontalPortfolioItemActivity activity = open(1, 4);

        // net_value 1.2345 shows with all four decimals, and daily_gain 0.5 as "+0.50%".
        ArrayList<String> texts = waitFor(activity, "1.2345");
        assertTrue(texts.toString(), texts.contains("稳健组合"));
        assertTrue(texts.toString(), texts.contains("+0.50%"));
        boolean askedQuotes = false;
        RecordedRequest request;
        while ((request = server.takeRequest(1, TimeUnit.SECONDS)) != null) {
            if (request.getRequestUrl().encodedPath().startsWith("/cubes/quote")) {
                // The quote request must name the cube in its code parameter.
                askedQuotes |= "ZH010389".equals(request.getRequestUrl().queryParameter("code"));
            }
        }
        assertTrue(askedQuotes);
    }

    @Test
    public void theCallersRowsShowAtOnceAndStayWhenTheReloadFails() throws Exception {
        // No bodies are mapped, so the reload the screen starts does not succeed.
        QuoteCenterListScreensTest.serve(server, Map.of());
        Portfolio portfolio = new Portfolio();
        portfolio.setId(5);
        // This Portfolio sets only id and type; the category comes from the separate extra.
        portfolio.setType(1);
        com.sollenex.temp.stock.PortfolioStock stock = new com.sollenex.temp.stock.PortfolioStock();
        stock.setSymbol("SH600000");
        stock.setStockName("浦发银行");
        stock.setType(11);
        ArrayList<com.sollenex.temp.stock.PortfolioStock> stocks = new ArrayList<>();
        stocks.add(stock);
        com.sollenex.temp.stock.StockQuote quote = new com.sollenex.temp.stock.StockQuote("SH600000", "浦发银行", 11);
        quote.status = 1;
        quote.current = 10.5;
        quote.lastClose = 10;
        // A percent of 5 is shown as "+5.00%", the text waited for below.
        quote.percent = 5f;
        quote.change = 0.5;
        ArrayList<com.sollenex.temp.stock.StockQuote> quotes = new ArrayList<>();
        quotes.add(quote);
        // The rows and quotes come from these parcelable list extras under "PortfolioStocks" and
        // "StockQuotes", since the server never returns data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HorizontalPortfolioItemActivity.class)
                .putExtra("arg_portfolio", portfolio)
                .putExtra("arg_category", 2)
                .putParcelableArrayListExtra("PortfolioStocks", stocks)
                .putParcelableArrayListExtra("StockQuotes", quotes);
        HorizontalPortfolioItemActivity activity =
                Robolectric.buildActivity(HorizontalPortfolioItemActivity.class, intent).setup().get();

        ArrayList<String> texts = waitFor(activity, "+5.00%");
        assertTrue(texts.toString(), texts.contains("浦发银行"));
        boolean failed = false;
        RecordedRequest request;
        while ((request = server.takeRequest(1, TimeUnit.SECONDS)) != null) {
            // Any stock-list request counts, because it shows that a reload was attempted, and
            // with no body mapped it fails.
            failed |= request.getRequestUrl().encodedPath().startsWith("/v5/stock/portfolio/stock/list");
        }
        assertTrue(failed);
        // After the failed reload has been handled on the main looper, the rows from the extras
        // must still show and the network error text must not.
        ShadowLooper.shadowMainLooper().idle();
        texts.clear();
        collect(activity.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("+5.00%"));
        assertTrue(texts.toString(), !texts.contains(activity.getString(R.string.network_not_available)));
    }

    @Test
    public void anOwnEmptyStockGroupShowsTheAddStocksTip() throws Exception {
        QuoteCenterListScreensTest.serve(server, Map.of("/v5/stock/portfolio/stock/list", "{\"data\":{\"stocks\":[]}}"));
        HorizontalPortfolioItemActivity activity = open(2, 1);

        // An empty group shows both tip texts, and the list view is not in the tree at all:
        // findViewById returns null, so it is not merely hidden.
        ArrayList<String> texts = waitFor(activity, activity.getString(R.string.tips_for_stock2));
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.tips_for_hot_stock)));
        assertNull(activity.findViewById(R.id.horizontal_portfolio_list_view));
    }

    @Test
    public void aFailedLoadShowsTheErrorAndHidesTheHeader() throws Exception {
        QuoteCenterListScreensTest.serve(server, Map.of());
        HorizontalPortfolioItemActivity activity = open(2, 1);

        ArrayList<String> texts = waitFor(activity, activity.getString(R.string.network_not_available));
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.network_not_available)));
        // The header row is the parent of item1; after the failed load it is GONE, while the
        // network error text shows.
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.item1).getParent()).getVisibility());
    }
}
