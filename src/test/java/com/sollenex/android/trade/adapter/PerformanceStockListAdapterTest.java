/*
 * Binds two StockIncome rows parsed from JSON through PerformanceStockListAdapter.getView. It
 * reads each row's price and rate texts and its divider visibility. The row with symbol SH510880
 * shows its price 2.5 as 2.500, and the row with SH600519 shows 1500.5 unchanged.
 */
package com.sollenex.android.trade.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.stock.model.StockIncome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The performance page's holdings: a fund's price shows three decimals, a stock's as it is; gains are signed, losses keep their minus. */
@RunWith(RobolectricTestRunner.class)
public class PerformanceStockListAdapterTest {

    @Test
    public void formatsPricesByMarketAndSignsTheFloatingProfit() {
        Gson gson = new Gson();
        ArrayList<StockIncome> rows = new ArrayList<>();
        // floatRate is a fraction: 0.0523 times 100 gives 5.23.
        rows.add(gson.fromJson("{\"name\":\"红利ETF\",\"symbol\":\"SH510880\",\"current\":2.5,\"floatAmount\":120,\"floatRate\":0.0523}", StockIncome.class));
        rows.add(gson.fromJson("{\"name\":\"茅台\",\"symbol\":\"SH600519\",\"current\":1500.5,\"floatAmount\":-30,\"floatRate\":-0.01}", StockIncome.class));
        PerformanceStockListAdapter adapter = new PerformanceStockListAdapter(RuntimeEnvironment.getApplication());
        adapter.setItems(rows);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View fund = adapter.getView(0, null, parent);
        assertEquals("2.500", text(fund, R.id.column_3_row_1));
        // The rate gets two decimals, a leading plus for a gain, and a percent sign.
        assertEquals("+5.23%", text(fund, R.id.column_4_row_2));
        // The first of the two rows keeps its divider below it.
        assertEquals(View.VISIBLE, fund.findViewById(R.id.divider).getVisibility());

        View stock = adapter.getView(1, null, parent);
        assertEquals("1500.5", text(stock, R.id.column_3_row_1));
        // -0.01 becomes -1.00%; the minus comes from the value itself, and no plus is added.
        assertEquals("-1.00%", text(stock, R.id.column_4_row_2));
        // The divider is gone on the last row of the list.
        assertEquals(View.GONE, stock.findViewById(R.id.divider).getVisibility());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
