/*
 * Makes the ETF tab fragment the way the stock page's tab manager does for an index quote, then
 * hosts it alone in StockSingleFragmentActivity using the fragment's class and arguments. The test
 * makes the fragment visible by hand and serves canned answers for the index's ETF list and for
 * the batch quote. It checks that the ETF request carries the index symbol and that the group
 * heading and the ETF's name appear.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.stockmodule.StockSingleFragmentActivity;
import com.sollenex.android.stockmodule.TabTitle;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.StockDetailTabManager;
import com.sollenex.temp.stock.StockQuote;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An index page's ETF tab (相关ETF) asks for the index's ETFs and lists them with their quotes. */
@RunWith(RobolectricTestRunner.class)
public class EtfPageTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule()
            .answer("/v5/stock/index/etf", "{\"data\":{\"CN\":[\"SH510300\"]}}")
            .answer("/v5/stock/batch/quote", "{\"data\":{\"items\":[{\"quote\":{\"symbol\":\"SH510300\",\"name\":\"沪深300ETF\","
                    + "\"type\":13,\"current\":4.1,\"percent\":1.2}}]}}");

    @Test
    public void theEtfTabListsTheIndexsEtfs() throws Exception {
        StockQuote index = new StockQuote("SH000300", "沪深300", 12);
        // The manager is used only to produce the fragment's class and arguments; the host
        // activity creates its own instance from them, so this object never goes on screen.
        Fragment made = new StockDetailTabManager(RuntimeEnvironment.getApplication(), index, 0).getPage(TabTitle.ETF);
        FragmentActivity host = Robolectric.buildActivity(StockSingleFragmentActivity.class, StockSingleFragmentActivity
                .createIntentWithParams(RuntimeEnvironment.getApplication(), made.getClass(), made.getArguments())).setup().get();
        // as the stock page does for the tab it shows
        ((EtfPage) host.getSupportFragmentManager().getFragments().get(0)).dispatchVisible();

        // Visibility is dispatched before waiting, so the requests the page makes on becoming
        // visible have been issued.
        View root = host.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "沪深300ETF"));
        // The ETF list must be asked for with the index's own symbol, not with the symbol of any
        // ETF it contains.
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/v5/stock/index/etf") && p.contains("symbol=SH000300")));
        // Neither answer contains "沪深ETF", so the page itself supplies that heading for the
        // answer's CN group.
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "沪深ETF") && ApiServerRule.shows(root, "沪深300ETF"));
    }
}
