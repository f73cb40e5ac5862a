/*
 * Puts one Transaction with only ctimestamp set under a single month key and binds its row through
 * TransactionHistoryAdapter. The check is that the time column shows that timestamp's hour and
 * minute.
 */
package com.sollenex.android.trade.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.trade.model.Transaction;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A deal that comes with only a timestamp shows that timestamp's time under its date.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionHistoryAdapterTest {

    @Test
    public void aDealWithOnlyATimestampShowsItsTime() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.SNB_Theme);
        com.sollenex.android.commonui.util.ResourceUtil.init(RuntimeEnvironment.getApplication());
        long ts = 1781245800000L; // 2026-06-12 14:30 in Shanghai
        List<Transaction> deals = new ArrayList<>();
        // No separate time field is given, so the row's time can only come from ctimestamp.
        deals.add(new Gson().fromJson("{\"sname\":\"浦发银行\",\"action\":\"BUY\",\"ctimestamp\":" + ts + "}", Transaction.class));
        TransactionHistoryAdapter adapter = new TransactionHistoryAdapter(false);
        // The key is added to the key list and mapped to its deals, so group 0 resolves to this
        // single deal.
        adapter.getGroupKeys().add("2026-06");
        adapter.getChildrenMap().put("2026-06", deals);

        View row = adapter.getChildView(0, 0, true, null, new FrameLayout(context));

        // The time is shown as hour:minute, two digits each.
        assertEquals("14:30", ((TextView) row.findViewById(R.id.column_4_row_2)).getText().toString());
    }
}
