/*
 * Checks that ChildFundTradeAdapter clears the status of a recycled row. Row 0 is bound to an
 * order with status "WAIT" and a status text. The same view is then reused for an order with no
 * status set, and its status text must be empty instead of the old text.
 */
package com.sollenex.fund.account.holding;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.fund.account.R;
import com.sollenex.fund.commonlib.model.ChildFundTradeHistoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChildFundTradeAdapterTest {

    @Test
    public void aRecycledRowShowsNoStatusForAnOrderWithoutOne() {
        ChildFundTradeHistoryItem waiting = new ChildFundTradeHistoryItem();
        waiting.status = "WAIT";
        waiting.statusDesc = "确认中";
        ChildFundTradeHistoryItem unknown = new ChildFundTradeHistoryItem();
        // Items are added straight into the adapter's list, with no server or activity involved.
        ChildFundTradeAdapter adapter = new ChildFundTradeAdapter();
        adapter.items.add(waiting);
        adapter.items.add(unknown);
        ListView parent = new ListView(RuntimeEnvironment.getApplication());

        View row = adapter.getView(0, null, parent);
        // Passing the first row back as the convert view mimics ListView recycling, so any status
        // left over from row 0 would still show.
        row = adapter.getView(1, row, parent);

        assertEquals("", ((TextView) row.findViewById(R.id.status)).getText().toString());
    }
}
