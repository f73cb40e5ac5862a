/*
 * Builds a CHANGES adapter with a list header and three items on two March days, then reads the
 * sticky header ids. Position 0, the list header, gets −1. The items of one day share an id, and
 * that id equals the start of the day in local time.
 */
package com.sollenex.android.stockmodule.portfolio.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;

import com.sollenex.android.stockmodule.model.ConfigOptionChildData;
import com.sollenex.android.stockmodule.portfolio.ConfigOptionEnum;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The watch list's changes timeline puts the items of one day under one sticky day header.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigOptionalAdapterTest {

    /**
     * Sets day and hour in March 2024 at minute 30, second 0, local time. The milliseconds keep
     * whatever getInstance set, which does not matter once an item is reduced to its day.
     */
    private static ConfigOptionChildData item(int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, day, hour, 30, 0);
        ConfigOptionChildData data = new ConfigOptionChildData();
        data.setTimestamp(calendar.getTimeInMillis());
        return data;
    }

    @Test
    public void itemsOfOneDayShareTheirDayHeaderAndTheListHeaderHasNone() {
        ConfigOptionalAdapter adapter = new ConfigOptionalAdapter(ConfigOptionEnum.CHANGES);
        // With the list header in place, the three items sit at positions 1 to 3.
        adapter.setHeaderView(new View(RuntimeEnvironment.getApplication()));
        List<ConfigOptionChildData> items = new ArrayList<>();
        items.add(item(12, 15));
        items.add(item(12, 9));
        items.add(item(11, 14));
        adapter.setNewData(items);

        // Trace: positions 1 and 2 are 15:30 and 09:30 on the 12th, so they share an id. Position
        // 3 is 14:30 on the 11th, so its id differs.
        assertEquals(-1L, adapter.getHeaderId(0));
        assertEquals(adapter.getHeaderId(1), adapter.getHeaderId(2));
        assertNotEquals(adapter.getHeaderId(2), adapter.getHeaderId(3));
        Calendar dayStart = Calendar.getInstance();
        dayStart.set(2024, Calendar.MARCH, 11, 0, 0, 0);
        // Zeroed here, since getInstance keeps the current milliseconds and the day start must be
        // exact.
        dayStart.set(Calendar.MILLISECOND, 0);
        assertEquals(dayStart.getTimeInMillis(), adapter.getHeaderId(3));
    }
}
