/*
 * Builds the hot tab fragment the way the stock page does, through StockDetailTabManager, and
 * hosts it in StockSingleFragmentActivity using that fragment's class and arguments. It then marks
 * the page visible and waits for the served recent-news item. It checks both that some request
 * carried symbol_id=SH600000 and that the item's stare_type text "快讯" is on screen.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot;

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

/** The stock page's hot tab (风向标) lists the stock's recent news among its sections. */
@RunWith(RobolectricTestRunner.class)
public class StockHotFragmentTest {

    /**
     * One served news item; its stare_type text is the marker the test waits for.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/statuses/recent_news/list",
            "{\"items\":[{\"id\":7,\"type\":3,\"stare_type\":\"快讯\",\"color\":1,\"created_at\":1600000000000,"
                    + "\"text\":\"t\",\"description\":\"d\"}],\"next_id\":0,\"next_max_id\":-1}");

    @Test
    public void theHotTabListsTheStocksRecentNews() throws Exception {
        StockQuote quote = new StockQuote("SH600000", "浦发银行", 11);
        // The manager's fragment is used only for its class and arguments. The host activity makes
        // its own instance from them, so the page is read back from the fragment manager
        // afterwards.
        Fragment made = new StockDetailTabManager(RuntimeEnvironment.getApplication(), quote, 0).getPage(TabTitle.HOT);
        FragmentActivity host = Robolectric.buildActivity(StockSingleFragmentActivity.class, StockSingleFragmentActivity
                .createIntentWithParams(RuntimeEnvironment.getApplication(), made.getClass(), made.getArguments())).setup().get();
        StockHotFragment page = (StockHotFragment) host.getSupportFragmentManager().getFragments().get(0);
        // as the stock page does for the tab it shows
        page.dispatchVisible();

        View root = host.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "快讯"));
        // The recorded request paths make up the failure message, so a missing symbol_id shows
        // what was actually asked for.
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.contains("symbol_id=SH600000")));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "快讯"));
    }
}
