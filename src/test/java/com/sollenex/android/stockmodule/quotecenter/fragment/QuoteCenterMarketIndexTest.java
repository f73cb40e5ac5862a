/*
 * Two tests run against an ApiServerRule that stubs the index list, realtime quote and capital
 * flow paths. The first hosts QuoteCenterFragment2 and waits for the second index's price. It
 * climbs from that index's name to the first clickable ancestor, clicks it, and checks the started
 * activity and the shared StockCache. The second hosts SouthNorthChartFragment and reads the
 * middle y label once the chart has data. StockCache is a singleton, so it is cleared after each
 * test.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.stockmodule.StockSingleFragmentActivity;
import com.sollenex.android.stockmodule.stockdetail.StockDetailActivity;
import com.sollenex.stock.cache.StockCache;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The quote center's 沪深 page shows the index cards of the market's index list, and a card opens its index's page. */
@RunWith(RobolectricTestRunner.class)
public class QuoteCenterMarketIndexTest {

    /**
     * The realtime quote for SZ399001 gives current 9415.8, which the page is expected to show
     * with two decimals as 9415.80. That text is what the first test waits for.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule()
            .answer("/v5/stock/cn/index/list", "{\"data\":{\"items\":[{\"symbol\":\"SH000001\",\"name\":\"上证指数\",\"type\":12},"
                    + "{\"symbol\":\"SZ399001\",\"name\":\"深证成指\",\"type\":12}]}}")
            .answer("/v5/stock/realtime/quotec", "{\"data\":[{\"symbol\":\"SH000001\",\"current\":2974.93,\"chg\":12.65,\"percent\":0.43},"
                    + "{\"symbol\":\"SZ399001\",\"current\":9415.8,\"chg\":-16.42,\"percent\":-0.17}]}")
            .answer("/v5/stock/hq/hsgt/capital_flow", "{\"data\":{\"items\":[{\"sh_capital_flow\":-10.0,"
                    + "\"sz_capital_flow\":-20.0,\"total_capital_flow\":-30.0,\"timestamp\":1600000000000}]}}");

    @After
    public void clearCache() {
        // Nulling the cached stocks keeps this test's selection out of later tests.
        StockCache.getInstance().setStocks(null);
    }

    @Test
    public void theMarketPageShowsTheIndexCardsAndACardOpensItsIndex() throws Exception {
        Activity host = Robolectric.buildActivity(StockSingleFragmentActivity.class, StockSingleFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), QuoteCenterFragment2.class)).setup().get();
        View root = host.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "9415.80"));

        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "上证指数") && ApiServerRule.shows(root, "深证成指"));
        // The name's TextView need not be clickable itself, so the loop walks parents until one
        // has a click listener. It assumes such an ancestor exists.
        View card = find(root, "深证成指");
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        card.performClick();
        // The click is expected to start StockDetailActivity. It also sets StockCache's index to
        // the tapped card, SZ399001, the second of the two indexes.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), started.getComponent().getClassName());
        StockCache cache = StockCache.getInstance();
        assertEquals("SZ399001", cache.getStocks().get(cache.getIndex()).getSymbol());
    }

    @Test
    public void onADayOfOutflowsTheFlowChartsMiddleLabelIsTheMidpoint() throws Exception {
        androidx.fragment.app.FragmentActivity host = (androidx.fragment.app.FragmentActivity) Robolectric.buildActivity(StockSingleFragmentActivity.class,
                StockSingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), SouthNorthChartFragment.class)).setup().get();
        ((SouthNorthChartFragment) host.getSupportFragmentManager().getFragments().get(0)).updateDateLabel("1");
        com.sollenex.android.stockmodule.view.LineChartView chart = host.findViewById(com.sollenex.android.stockmodule.R.id.line_chart);
        ApiServerRule.await(() -> chart.getLineData() != null && chart.getLineData().yLabels != null);

        // The single point's flows are -10, -20 and -30. The label at index 2 is expected to be
        // -20.0, halfway between -30 and -10.
        assertEquals("-20.0", chart.getLineData().yLabels[2]);
    }

    /**
     * Depth-first search for the first TextView whose text equals the string exactly, returning
     * null if none does. The loop tests instanceof on every round, so a non-group view never
     * enters it.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
