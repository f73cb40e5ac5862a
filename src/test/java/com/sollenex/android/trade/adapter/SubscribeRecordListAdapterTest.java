/*
 * Binds one SubscribeRecord with status NUMBER through SubscribeRecordListAdapter and checks two
 * timeline labels. The subscribe step is dated by onlSubbegDate and the number-assignment step by
 * onlDistrDate. Each label is month-day followed by the step's name.
 */
package com.sollenex.android.trade.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.sollenex.android.R;
import com.sollenex.android.trade.model.SubscribeRecord;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A subscribe record's timeline dates the number assignment by the distribution day. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeRecordListAdapterTest {

    @Test
    public void theNumberAssignmentStepShowsTheDistributionDate() {
        // Wraps the application in SNB_Theme so the row layout inflates with the app theme.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.SNB_Theme);
        SubscribeRecord record = new SubscribeRecord();
        record.setSname("new");
        record.setStockCode("688001");
        record.setCprice(9.5d);
        // NUMBER is the status under which the row's number-assignment step is checked to carry
        // its date.
        record.setStatus(SubscribeRecord.Status.NUMBER);
        record.setOnlSubbegDate(1709600000000L); // 2024-03-05 in Asia/Shanghai
        // 1709772800000 minus 1709600000000 is 172800000 ms, which is two days after the subscribe
        // time.
        record.setOnlDistrDate(1709772800000L);  // 2024-03-07
        ArrayList<SubscribeRecord> records = new ArrayList<>();
        records.add(record);
        SubscribeRecordListAdapter adapter = new SubscribeRecordListAdapter(context);
        adapter.setItems(records);

        View row = adapter.getView(0, null, new FrameLayout(context));

        assertEquals("03-05 申购", ((TextView) row.findViewById(R.id.subscribe_date)).getText().toString());
        // The assignment step's month-day comes from onlDistrDate, two days after the subscribe
        // step's.
        assertEquals("03-07 配号", ((TextView) row.findViewById(R.id.match_number_date)).getText().toString());
    }
}
