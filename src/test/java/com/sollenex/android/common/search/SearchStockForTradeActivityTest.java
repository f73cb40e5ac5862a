/*
 * Runs SearchStockForTradeActivity with the rule answering /stock/search and types a code. It
 * waits through ApiServerRule.await until the stock shows in R.id.auto_search_list. Then it checks
 * the recorded query and, in the routed case, the result intent the pick leaves.
 */
package com.sollenex.android.common.search;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.rensara.framework.router.DefaultUrlOpener;
import com.rensara.router.Route;
import com.sollenex.android.R;
import com.sollenex.android.community.ApiServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The stock picker of the order screens (no market given) searches the typed code and lists the stocks found;
 * opened by its route, it hands the picked stock back to its caller.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchStockForTradeActivityTest {

    /**
     * The answer holds one stock, 贵州茅台 with symbol SH600519, so position 0 of the list is the row
     * picked below.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/stock/search",
            "{\"stocks\":[{\"symbol\":\"SH600519\",\"name\":\"贵州茅台\",\"code\":\"600519\"}]}");

    @Test
    public void listsTheStocksFoundForTheCode() throws Exception {
        SearchStockForTradeActivity activity = Robolectric.buildActivity(SearchStockForTradeActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_input)).setText("6005");
        ApiServerRule.await(() -> ApiServerRule.shows(activity.findViewById(R.id.auto_search_list), "贵州茅台"));

        // The request must carry the typed code and a size of 10.
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/stock/search") && p.contains("code=6005") && p.contains("size=10")));
        assertTrue(ApiServerRule.texts(activity.findViewById(R.id.auto_search_list)),
                ApiServerRule.shows(activity.findViewById(R.id.auto_search_list), "贵州茅台"));
    }

    @Test
    public void openedByItsRouteAPickAnswersTheCallerAndOpensNoScreen() throws Exception {
        // as AppRouterPlugin.init registers it
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/stock_search_for_trade", SearchStockForTradeActivity.class));
        // The caller only starts the routed screen. Its next started intent then builds the
        // picker, so the picker runs from the intent the route produced.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(DefaultUrlOpener.INSTANCE.open(caller, "/stock_search_for_trade"));
        SearchStockForTradeActivity activity = Robolectric.buildActivity(SearchStockForTradeActivity.class,
                Shadows.shadowOf(caller).getNextStartedActivity()).setup().get();
        ((EditText) activity.findViewById(R.id.search_input)).setText("6005");
        ApiServerRule.await(() -> ApiServerRule.shows(activity.findViewById(R.id.auto_search_list), "贵州茅台"));

        ((ListView) activity.findViewById(R.id.auto_search_list)).performItemClick(null, 0, 0);
        // A routed pick finishes the picker and puts the stock as JSON under result_json_stock. No
        // stock page is started from it.
        assertTrue(activity.isFinishing());
        assertTrue(Shadows.shadowOf(activity).getResultIntent().getStringExtra("result_json_stock").contains("SH600519"));
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
