/*
 * Calls StockDetailNavigator.openStockDetailList with a mix of stocks and checks what it hands the
 * detail page through StockCache. StockCache receives the stocks it keeps, in list order, and the
 * index of the tapped one among them. A stock of type 99 is dropped here, while types 11 and 30
 * stay. The started intent targets StockDetailActivity through the /stock_detail route and carries
 * the caller's value under the given key.
 */
package com.sollenex.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;

import com.sollenex.android.stockmodule.stockdetail.StockDetailActivity;
import com.sollenex.stock.cache.StockCache;
import com.rensara.framework.router.DefaultUrlOpener;
import com.rensara.router.Route;
import com.sollenex.temp.stock.Stock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StockDetailNavigatorTest {

    /**
     * Stock with a symbol and a market type; the type decides whether the navigator keeps it.
     */
    private static Stock stock(String symbol, int type) {
        Stock stock = new Stock(symbol);
        stock.setType(type);
        return stock;
    }

    @Test
    public void opensDetailWithSupportedStocksAndTheTappedOnesPosition() {
        Application app = RuntimeEnvironment.getApplication();
        // as AppRouterPlugin.init registers it
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/stock_detail", StockDetailActivity.class));
        Stock a = stock("SH600000", 11);
        Stock unsupported = stock("X", 99);
        Stock b = stock("00700", 30);
        ArrayList<Stock> list = new ArrayList<>();
        list.add(a);
        list.add(unsupported);
        list.add(b);

        // Tapped position 2 in the full list is b. With the unsupported stock dropped, b sits at
        // index 1 of the kept list.
        StockDetailNavigator.openStockDetailList(app, list, 2, "extra_come_from_type", "portfolio", null);

        ArrayList<Stock> shown = StockCache.getInstance().getStocks();
        assertEquals(2, shown.size());
        assertSame(a, shown.get(0));
        assertSame(b, shown.get(1));
        assertEquals(1, StockCache.getInstance().getIndex());
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("portfolio", started.getStringExtra("extra_come_from_type"));
        // StockCache is a shared singleton, so the test clears its stocks to keep later tests
        // independent.
        StockCache.getInstance().setStocks(null);
    }

    @Test
    public void anUnsupportedStockTappedAtTheTopOpensTheFirstShownStock() {
        Application app = RuntimeEnvironment.getApplication();
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/stock_detail", StockDetailActivity.class));
        Stock unsupported = stock("X", 99);
        Stock a = stock("SH600000", 11);
        ArrayList<Stock> list = new ArrayList<>();
        list.add(unsupported);
        list.add(a);

        // Tapping index 0, the dropped stock, opens index 0 of the kept list, which is a.
        StockDetailNavigator.openStockDetailList(app, list, 0, "extra_come_from_type", "portfolio", null);

        assertEquals(1, StockCache.getInstance().getStocks().size());
        assertEquals(0, StockCache.getInstance().getIndex());
        StockCache.getInstance().setStocks(null);
    }
}
