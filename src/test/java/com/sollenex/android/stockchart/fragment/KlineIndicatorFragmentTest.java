/*
 * Hosts KlineIndicatorFragment in a FragmentActivity with a fixed ChartStock and lazy-load
 * arguments, then feeds it data or sync events directly. One test hands in three time-sharing
 * points and checks the chart's data size and the indicator label for the latest point. The other
 * opens two stock-page fragments and checks that a period update sent for one through
 * ChartSyncManager reaches the other. The after hook resets the singleton manager, so state from
 * one test does not reach the next.
 */
package com.sollenex.android.stockchart.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.rensara.framework.AppContext;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.event.manager.ChartSyncManager;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.TimeSharing;
import com.sollenex.android.stockchart.model.TimeSharingList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KlineIndicatorFragmentTest {

    @After
    public void tearDown() {
        ChartSyncManager.getInstance().reset();
    }

    private KlineIndicatorFragment open(boolean stockDetail) {
        AppContext.init(RuntimeEnvironment.getApplication());
        // what the app's start task does
        ResourceUtil.init(RuntimeEnvironment.getApplication());
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set on the activity before setup, so the fragment's views are inflated
        // under the chart day theme.
        controller.get().setTheme(R.style.ChartDayTheme);
        FragmentActivity activity = controller.setup().get();

        ChartStock stock = new ChartStock("SH600000");
        stock.setName("浦发银行");
        stock.setType(11);
        stock.setTickSize(0.01);
        stock.setLastClose(10.0);
        Bundle args = new Bundle();
        args.putParcelable(StockChartFragment.EXTRA_STOCK, stock);
        args.putString(StockChartFragment.EXTRA_PERIOD, "1d");
        // no requests: the data is handed in below
        args.putBoolean(StockChartFragment.EXTRA_LOAD_LAZY, true);
        // The flag is a parameter, so one helper serves both the plain and the stock-page case.
        args.putBoolean(StockChartFragment.EXTRA_IS_STOCK_DETAIL, stockDetail);
        KlineIndicatorFragment fragment = new KlineIndicatorFragment();
        fragment.setArguments(args);
        // commitNow attaches the fragment and creates its views synchronously, so the fields the
        // tests read exist when this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void timeSharingDataIsShownWithItsPriceLabel() {
        KlineIndicatorFragment fragment = open(false);

        TimeSharingList list = new TimeSharingList();
        list.lastClose = 10.0;
        list.items = new ArrayList<>();
        double[] prices = {10.0, 10.5, 10.25};
        for (int i = 0; i < prices.length; i++) {
            TimeSharing ts = new TimeSharing();
            ts.timestamp = 60000L * i;
            ts.current = prices[i];
            ts.avgPrice = 10.2;
            ts.volume = 100L;
            list.items.add(ts);
        }
        // Of the three prices 10.0, 10.5 and 10.25, the label must show the last, 10.25, and the
        // average 10.2 printed with two decimals as 10.20.
        fragment.cacheTimeSharing(list, "1d");

        assertEquals(3, fragment.stockChartView.getDataSize());
        String label = fragment.dataIndicatorLabel.getText().toString();
        // the latest point: price and average price
        assertTrue(label, label.contains("价:10.25"));
        assertTrue(label, label.contains("均:10.20"));
    }

    @Test
    public void periodChangeOfOneStockPageChartReachesTheOther() {
        // Both fragments are opened with stockDetail true, and each open call builds its own
        // activity.
        KlineIndicatorFragment first = open(true);
        KlineIndicatorFragment second = open(true);

        // what changePeriod of the first chart tells the manager
        ChartSyncManager.getInstance().updateSymbol(first, "5d");

        // second was opened with 1d like first, and it must now report 5d.
        assertEquals("5d", second.getCurrentPeriod());
        // the caller is not told again
        assertEquals("1d", first.getCurrentPeriod());
    }
}
