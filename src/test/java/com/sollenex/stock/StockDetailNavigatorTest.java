package com.sollenex.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.rensara.framework.AppContext;
import com.sollenex.stock.cache.StockCache;
import com.sollenex.temp.stock.Stock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StockDetailNavigatorTest {

    private static Stock stock(String symbol, int type) {
        Stock stock = new Stock(symbol);
        stock.setType(type);
        return stock;
    }

    @Test
    public void theDetailListKeepsSupportedStocksAndTheTappedOnesPlace() {
        AppContext.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Stock cn = stock("SH600000", 11);
        Stock unsupported = stock("OC899001", 70);
        Stock hk = stock("HK00700", 30);

        StockDetailNavigator.openStockDetailList(activity, new ArrayList<>(Arrays.asList(cn, unsupported, hk)), 2,
                "extra_come_from_type", 3, null);

        assertEquals(Arrays.asList(cn, hk), StockCache.getInstance().getStocks());
        assertEquals(1, StockCache.getInstance().getIndex());

        // Every stock filtered out leaves the cache as it was.
        StockDetailNavigator.openStockDetail(activity, unsupported, "extra_come_from_activity", "x", 7);
        assertSame(hk, StockCache.getInstance().getStocks().get(1));
    }
}
