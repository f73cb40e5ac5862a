/*
 * Renders StockChartView off screen onto a 480 by 400 bitmap after handing it a ChartStock and a
 * three-point time-sharing list. It then reads the price axis back through getValueAtY and the x
 * mapping through getXAt and getIndexByX. The first test checks that the axis is centred on the
 * last close. The second adds a compared series whose points carry only timestamps and checks that
 * the axis still follows the main stock's own moves. In both, the queries come after a full
 * measure, layout and draw pass.
 */
package com.sollenex.android.stockchart.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.rensara.framework.AppContext;
import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.TimeSharing;
import com.sollenex.android.stockchart.model.TimeSharingList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StockChartViewTest {

    @Test
    public void timeSharingChartIsCenteredOnTheLastClose() {
        AppContext.init(RuntimeEnvironment.getApplication());
        // The view gets its theme through a wrapper around the application instead of an activity.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.ChartDayTheme);
        StockChartView view = new StockChartView(context);
        // the small chart of the stock page: one auxiliary chart
        view.setSimpleMode(true);
        ChartStock stock = new ChartStock("SH600000");
        stock.setType(11);
        stock.setLastClose(10.0);
        // The stock and the list both carry the last close 10.0.
        view.setStock(stock);

        TimeSharingList list = new TimeSharingList();
        list.lastClose = 10.0;
        list.items = new ArrayList<>();
        double[] prices = {10.0, 10.5, 9.6};
        for (int i = 0; i < prices.length; i++) {
            TimeSharing ts = new TimeSharing();
            ts.timestamp = 60000L * i;
            ts.current = prices[i];
            ts.avgPrice = 10.0;
            ts.volume = 100L;
            list.items.add(ts);
        }
        view.setData(list);

        // EXACTLY specs pin the view to the bitmap's size, so the coordinates queried below refer
        // to the same 480 by 400 area that is drawn.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 400);
        view.draw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)));

        // the price axis is symmetric around the last close: its middle reads 10.00,
        // its top lies above the day's high (10.5) and its bottom below 9.5 (10 - 0.5)
        float top = view.getTopChartHeight();
        // With a largest move of 0.5, from 10.0 to 10.5, the symmetric range spans at least 9.5 to
        // 10.5, so half the top chart's height reads 10.0.
        assertEquals(10.0, view.getValueAtY(top / 2), 1e-3);
        assertTrue(view.getValueAtY(0) >= 10.5);
        assertTrue(view.getValueAtY(top) <= 9.5);
        // x positions map back to their points
        assertEquals(2, view.getIndexByX(view.getXAt(2)));
        assertEquals(2, view.getIndexByX(view.getXAt(5)));
    }

    @Test
    public void comparedStockWithoutPricesYetLeavesThePriceAxisOnTheStocksOwnMoves() {
        AppContext.init(RuntimeEnvironment.getApplication());
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.ChartDayTheme);
        StockChartView view = new StockChartView(context);
        view.setSimpleMode(true);
        ChartStock stock = new ChartStock("SH600000");
        stock.setType(11);
        stock.setLastClose(10.0);
        view.setStock(stock);

        TimeSharingList list = new TimeSharingList();
        list.lastClose = 10.0;
        list.items = new ArrayList<>();
        // the compared stock has its minutes but no price before its first tick
        TimeSharingList compared = new TimeSharingList();
        compared.lastClose = 20.0;
        compared.items = new ArrayList<>();
        double[] prices = {10.0, 10.5, 9.6};
        for (int i = 0; i < prices.length; i++) {
            TimeSharing ts = new TimeSharing();
            ts.timestamp = 60000L * i;
            ts.current = prices[i];
            ts.avgPrice = 10.0;
            ts.volume = 100L;
            list.items.add(ts);
            // Each compared point gets only a timestamp, and its price fields stay at their
            // defaults.
            TimeSharing other = new TimeSharing();
            other.timestamp = 60000L * i;
            compared.items.add(other);
        }
        view.setData(list);
        // The compared series is set after the main data.
        view.setSuperPositionData(compared);

        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 400);
        view.draw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)));

        // the largest move is 5% (10.5), so the axis runs 9.5..10.5 plus 1% padding
        float top = view.getTopChartHeight();
        // These are exact values, not bounds as in the first test, so any extra range caused by
        // the compared series fails here.
        assertEquals(10.51, view.getValueAtY(0), 1e-3);
        assertEquals(9.49, view.getValueAtY(top), 1e-3);
    }
}
