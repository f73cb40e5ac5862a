/*
 * Drives the stock search screen as a user would. It opens the screen through the "/stock_search"
 * route with the option-list flag, types a query, and reads the list once the stubbed API server
 * answers. The server records each request path, so the tests check the query parameters that were
 * sent. Picking a result must open the stock detail page and add the stock to the history shown
 * the next time the screen opens.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.R;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.stockmodule.stockdetail.StockDetailActivity;
import com.sollenex.temp.stock.Stock;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stock search that "/stock_search" opens (the option list's and the quote center's search buttons). */
@RunWith(RobolectricTestRunner.class)
public class StockSearchActivityTest {

    /**
     * The canned search reply holds exactly one stock, so a matching list shows a single row named
     * 苹果.
     */
    private static final String ONE_STOCK = "{\"stocks\":[{\"symbol\":\"AAPL\",\"name\":\"苹果\",\"code\":\"AAPL\",\"type\":0}]}";

    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/stock/search", ONE_STOCK);

    /**
     * The history is kept in preferences, which outlive a single test; emptying it keeps a stock
     * picked in one test out of the next test's list.
     */
    @After
    public void clearHistory() {
        PreferenceHelper.putString("search_stock_history", "");
    }

    private StockSearchActivity openAsTheOptionListDoes() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_us_option_list", true);
        // The route must be handled; the started intent is then checked to target the search
        // activity and reused to build it, so the activity gets whatever extras the route put in.
        assertTrue(DefaultUrlOpener.INSTANCE.open(app, "/stock_search", bundle));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StockSearchActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(StockSearchActivity.class, started).setup().get();
    }

    @Test
    public void theRouteOpensTheSearchWhichListsTheStocksFoundForTheText() throws Exception {
        StockSearchActivity activity = openAsTheOptionListDoes();
        ((EditText) activity.findViewById(R.id.warrant_search_input)).setText("AAP");
        ListView list = activity.findViewById(R.id.warrant_auto_search_list);
        // The list fills only after the server answers, so the test polls until the row appears
        // before asserting.
        ApiServerRule.await(() -> ApiServerRule.shows(list, "苹果"));

        assertTrue(ApiServerRule.texts(list), ApiServerRule.shows(list, "苹果"));
        // A matching request must carry the typed text as code, with size 15, page 1 and type -1;
        // each regex accepts the parameter anywhere in the query string.
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/stock/search")
                && p.matches(".*[?&]code=AAP(&.*)?") && p.matches(".*[?&]size=15(&.*)?")
                && p.matches(".*[?&]page=1(&.*)?") && p.matches(".*[?&]type=-1(&.*)?")));
    }

    @Test
    public void aPickedStockOpensItsPageAndHeadsTheHistoryNextTime() throws Exception {
        StockSearchActivity activity = openAsTheOptionListDoes();
        ((EditText) activity.findViewById(R.id.warrant_search_input)).setText("AAP");
        ListView list = activity.findViewById(R.id.warrant_auto_search_list);
        ApiServerRule.await(() -> ApiServerRule.shows(list, "苹果"));
        shadowOf(list).performItemClick(0);

        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("AAPL", ((Stock) detail.getParcelableExtra("extra_stock")).getSymbol());

        // A second opening with no text typed shows the history instead of results, with the
        // picked stock in it and the clear-history label on screen.
        StockSearchActivity again = openAsTheOptionListDoes();
        ListView history = again.findViewById(R.id.warrant_auto_search_list);
        assertTrue(ApiServerRule.texts(again.getWindow().getDecorView()), ApiServerRule.shows(history, "苹果"));
        assertTrue(ApiServerRule.shows(again.getWindow().getDecorView(), again.getString(R.string.warrant_search_clear_history)));
    }

    @Test
    public void aNewTextStartsAgainAtTheFirstPage() throws Exception {
        StockSearchActivity activity = openAsTheOptionListDoes();
        EditText input = activity.findViewById(R.id.warrant_search_input);
        ListView list = activity.findViewById(R.id.warrant_auto_search_list);
        input.setText("AAP");
        ApiServerRule.await(() -> ApiServerRule.shows(list, "苹果"));
        input.setText("AAPL");
        // Waits for a request with the longer text, since the request for the first text has
        // already been seen.
        ApiServerRule.await(() -> server.paths.stream().anyMatch(p -> p.matches(".*[?&]code=AAPL(&.*)?")));

        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/stock/search")
                && p.matches(".*[?&]code=AAPL(&.*)?") && p.matches(".*[?&]page=1(&.*)?")));
        // Changing the text must not become a request for the next page of the earlier results, so
        // no search path with page 2 may appear.
        assertEquals(server.paths.toString(), 0, server.paths.stream().filter(p -> p.startsWith("/stock/search")
                && p.matches(".*[?&]page=2(&.*)?")).count());
    }
}
