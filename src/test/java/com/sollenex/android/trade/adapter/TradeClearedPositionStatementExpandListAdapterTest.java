/*
 * Parses one month group from [{}], so it carries no fields and no transactions, and gives it to
 * TradeClearedPositionStatementExpandListAdapter. The check is that the group still reports one
 * child, whose bound row has an empty first column.
 */
package com.sollenex.android.trade.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.trade.model.ClearedPositionStatementMonthGroup;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A cleared position's month with no transactions shows one empty row under its month.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeClearedPositionStatementExpandListAdapterTest {

    @Test
    public void aMonthWithoutTransactionsShowsAnEmptyRow() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.SNB_Theme);
        // ResourceUtil is set up on the application before any row is bound.
        com.sollenex.android.commonui.util.ResourceUtil.init(RuntimeEnvironment.getApplication());
        ArrayList<ClearedPositionStatementMonthGroup> groups = new Gson().fromJson("[{}]",
                new TypeToken<ArrayList<ClearedPositionStatementMonthGroup>>() {
                }.getType());
        TradeClearedPositionStatementExpandListAdapter adapter = new TradeClearedPositionStatementExpandListAdapter(context);
        adapter.setGroups(groups);

        // Child 0 of group 0 exists only as the placeholder for the empty month.
        View row = adapter.getChildView(0, 0, true, null, new FrameLayout(context));

        // An empty month counts one child, not zero, so it keeps a row under its header.
        assertEquals(1, adapter.getChildrenCount(0));
        // The placeholder row's first column holds the empty string.
        assertEquals("", ((TextView) row.findViewById(R.id.column_1_row_1)).getText().toString());
    }
}
