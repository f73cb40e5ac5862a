/*
 * Builds TradeHistoryExpandableView in a themed activity and checks the text of its first header
 * column. After setTitle that column shows the "all" header, and setStatementType switches the
 * text of the same TextView.
 */
package com.sollenex.android.trade.view;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sollenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The statement list of the trade history: its first column names the statement type chosen
 * (all, trades or transfers).
 */
@RunWith(RobolectricTestRunner.class)
public class TradeHistoryExpandableViewTest {

    @Test
    public void theStatementColumnNamesTheChosenType() {
        // The view is built in a real, set-up activity with the app theme applied, rather than in
        // the bare application context.
        FragmentActivity context = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        context.setTheme(R.style.SNB_Theme);
        TradeHistoryExpandableView view = new TradeHistoryExpandableView(context, false, R.layout.trade_history_transaction_list_group_item);
        view.setTitle(7);
        // The column is looked up once, so the later assertions show its text being changed in
        // place rather than the view being replaced.
        TextView column = view.findViewById(R.id.title_column_one);
        assertEquals(context.getString(R.string.trade_history_statement_header_column_1_all), column.getText().toString());

        // Type 1 gives the trade header and type 2 the transfer header.
        view.setStatementType(1);
        assertEquals(context.getString(R.string.trade_history_statement_header_column_1_trade), column.getText().toString());
        view.setStatementType(2);
        assertEquals(context.getString(R.string.trade_history_statement_header_column_1_transfer), column.getText().toString());
    }
}
