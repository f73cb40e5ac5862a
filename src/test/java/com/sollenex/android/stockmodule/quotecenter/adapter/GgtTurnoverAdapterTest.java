/*
 * Exercises GgtTurnoverAdapter directly under Robolectric, without an activity. One test inflates
 * and binds the first-column cell of a row; the other traces the order strings nextSort returns
 * across taps. adapter() is the shared builder and initializes AppContext each time it is called.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;

import com.rensara.framework.AppContext;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.GGTTurnoverVolume;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The Stock Connect turnover table: a row shows the stock's name over its symbol, and tapping a
 * column header sorts it descending first, then flips the order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GgtTurnoverAdapterTest {

    /**
     * The six keys pair by position with the six header labels. The 2 and "desc" passed here are
     * the state nextSort starts from, as the trace below shows.
     */
    private GgtTurnoverAdapter adapter(boolean oneDay, GGTTurnoverVolume... rows) {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        ArrayList<String> headers = new ArrayList<>(Arrays.asList("name", "pct", "inflow", "shares", "ratio", "value"));
        return new GgtTurnoverAdapter(new ArrayList<>(Arrays.asList(rows)), true, oneDay,
                Arrays.asList("name", "percent", "net_inflow", "net_deal_shares", "float_shares_ratio", "market_value"),
                2, "desc", headers);
    }

    @Test
    public void aRowShowsTheStocksNameOverItsSymbol() {
        GGTTurnoverVolume volume = new GGTTurnoverVolume();
        volume.setName("Tencent");
        volume.setSymbol("00700");
        GgtTurnoverAdapter adapter = adapter(true, volume);
        // The cell is created with a context wrapped in the stock theme rather than the bare
        // application context.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.SNB_Stock_Theme);
        RecyclerView.ViewHolder holder = adapter.onCreateCellViewHolder(new FrameLayout(context), 0);
        // Row 0, column 0 is the first column, which holds the name and symbol text views.
        adapter.bindCellViewHolder(holder, 0, 0);
        assertEquals("Tencent", ((TextView) holder.itemView.findViewById(R.id.table_item_first_column_text1)).getText().toString());
        assertEquals("00700", ((TextView) holder.itemView.findViewById(R.id.table_item_first_column_text2)).getText().toString());
        assertEquals(1, adapter.getRowCount());
    }

    @Test
    public void aColumnSortsDescendingFirstThenFlips() {
        GgtTurnoverAdapter adapter = adapter(true);
        // Column 2 starts as desc, so its first tap gives asc and its next tap desc. Column 3 is
        // new, so it goes desc, then asc. Tapping column 0 then leaves the current asc in place.
        assertEquals("asc", adapter.nextSort(2));
        assertEquals("desc", adapter.nextSort(2));
        assertEquals("desc", adapter.nextSort(3));
        assertEquals("asc", adapter.nextSort(3));
        // the name column never changes the order
        assertEquals("asc", adapter.nextSort(0));
    }
}
