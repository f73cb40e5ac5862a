/*
 * Follows two screens that open another screen and checks that the opened one gets what the opener
 * prepared. StockConverter.openStockDetail leaves the positions and the tapped index in StockCache
 * and starts StockDetailActivity, which is then created from that intent.
 * LandscapeIndexDetailActivity.onItemClick starts StockBigChartActivity, whose code view shows the
 * clicked symbol. ApiServerRule serves the API calls the pages make.
 */
package com.sollenex.stock.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.fund.index.LandscapeIndexDetailActivity;
import com.sollenex.android.stockmodule.stockdetail.StockBigChartActivity;
import com.sollenex.android.stockmodule.stockdetail.StockDetailActivity;
import com.sollenex.temp.stock.Stock;
import com.sollenex.xueying.trade.util.StockConverter;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Screens that open a list screen hand it their list through StockCache, which the opened screen reads. */
@RunWith(RobolectricTestRunner.class)
public class StockListHandOverTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule();

    /**
     * StockCache outlives a single test, so both lists it holds are reset after each test, whether
     * it passed or not.
     */
    @After
    public void clearCache() {
        StockCache.getInstance().setStocks(null);
        StockCache.getInstance().setStockList(null);
    }

    @Test
    public void aTradePositionOpensTheStockPageOnThatStockOfTheList() {
        Application app = RuntimeEnvironment.getApplication();
        // A bindService for MessageService is answered with the binder of a service created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageService.class),
                Robolectric.buildService(MessageService.class).create().get().onBind(new Intent()));
        ArrayList<Stock> positions = new ArrayList<>();
        positions.add(stock("SH600000", "浦发银行"));
        positions.add(stock("SZ000001", "平安银行"));
        // Index 1 is the second position, SZ000001.
        StockConverter.openStockDetail(positions, 1, app);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), started.getComponent().getClassName());
        // Only created: each page's chart re-posts its layout pass until it has a height, which the
        // page beside the shown one never gets under a test looper.
        StockDetailActivity page = Robolectric.buildActivity(StockDetailActivity.class, started).create().get();

        // The page did not finish itself on create, and the cache still holds index 1 with
        // SZ000001 at that index.
        assertFalse(page.isFinishing());
        assertEquals(1, StockCache.getInstance().getIndex());
        assertEquals("SZ000001", StockCache.getInstance().getStocks().get(1).getSymbol());
    }

    @Test
    public void anIndexOfTheLandscapeValuationPageOpensItsBigChart() {
        // The activity is built but not created; onItemClick is called on the bare instance.
        LandscapeIndexDetailActivity valuation = Robolectric.buildActivity(LandscapeIndexDetailActivity.class).get();
        valuation.onItemClick("SH000300", "沪深300");

        Intent started = shadowOf(valuation).getNextStartedActivity();
        assertEquals(StockBigChartActivity.class.getName(), started.getComponent().getClassName());
        // Only created: the chart's layout pass re-posts itself until the chart has a height.
        StockBigChartActivity chart = Robolectric.buildActivity(StockBigChartActivity.class, started).create().get();

        assertFalse(chart.isFinishing());
        // The big chart shows the symbol passed to onItemClick in its code view.
        assertEquals("SH000300", ((TextView) chart.findViewById(R.id.stockCodeView)).getText().toString());
    }

    /**
     * This constructor takes the name first, then the symbol; type 11 marks a stock the detail
     * page accepts.
     */
    private static Stock stock(String symbol, String name) {
        Stock stock = new Stock(name, symbol);
        stock.setType(11);
        return stock;
    }
}
