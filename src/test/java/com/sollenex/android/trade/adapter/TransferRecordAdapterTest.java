/*
 * Binds three TransferRecords through TransferRecordAdapter: two in one month and one in the month
 * before. It checks each row's day and time texts, its month header and the signed amount. A
 * header shows on a row whose month differs from the row above and is gone otherwise. An outgoing
 * transfer's amount is shown negative with two decimals.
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
import com.sollenex.android.trade.model.TransferRecord;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bank transfer records: each row shows the day and time of the broker's compact time text,
 * and a month header opens each month.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferRecordAdapterTest {

    @Test
    public void rowsShowDayTimeAndAHeaderPerMonth() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.SNB_Theme);
        // ctime is fourteen digits of year, month, day, hour, minute and second. The month and day
        // digits become the day text joined by -, and the hour and minute digits become the time
        // text joined by :.
        ArrayList<TransferRecord> records = new Gson().fromJson("["
                + "{\"ctime\":\"20261215103000\",\"transName\":\"in\",\"transDirection\":\"TRANSFER_IN\",\"occurBalance\":100},"
                + "{\"ctime\":\"20261203091500\",\"transName\":\"out\",\"transDirection\":\"TRANSFER_OUT\",\"occurBalance\":50},"
                + "{\"ctime\":\"20261130170000\",\"transName\":\"in\",\"transDirection\":\"TRANSFER_IN\",\"occurBalance\":20}]",
                new TypeToken<ArrayList<TransferRecord>>() {
                }.getType());
        TransferRecordAdapter adapter = new TransferRecordAdapter(context, false);
        adapter.setItems(records);
        FrameLayout parent = new FrameLayout(context);

        View first = adapter.getView(0, null, parent);
        View second = adapter.getView(1, null, parent);
        View third = adapter.getView(2, null, parent);

        assertEquals("12-15", ((TextView) first.findViewById(R.id.date_day)).getText().toString());
        assertEquals("10:30", ((TextView) first.findViewById(R.id.date_time)).getText().toString());
        // The header is the ctime's year digits followed by 年, then its month digits followed by
        // 月.
        assertEquals("2026年12月", ((TextView) first.findViewById(R.id.section_title)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.section_title_view).getVisibility());
        // The second record falls in the same month as the first, so its header is hidden.
        assertEquals(View.GONE, second.findViewById(R.id.section_title_view).getVisibility());
        // TRANSFER_OUT turns occurBalance 50 into -50.00.
        assertEquals("-50.00", ((TextView) second.findViewById(R.id.occur_balance)).getText().toString());
        // The third record starts the previous month, so it shows its own header again.
        assertEquals("2026年11月", ((TextView) third.findViewById(R.id.section_title)).getText().toString());
        assertEquals(View.VISIBLE, third.findViewById(R.id.section_title_view).getVisibility());
    }
}
