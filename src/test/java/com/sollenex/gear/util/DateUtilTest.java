/*
 * Pins the text DateUtil gives for times, dates and month numbers. Every instant is built in
 * DateUtil.TIME_ZONE, so results don't depend on the machine's zone.
 */
package com.sollenex.gear.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

public class DateUtilTest {

    /**
     * Calendar months are zero-based, so m - 1 turns month 6 into June; clear() leaves seconds and
     * milliseconds at zero.
     */
    private static long beijing(int y, int m, int d, int h, int min) {
        Calendar c = Calendar.getInstance(DateUtil.TIME_ZONE);
        c.clear();
        c.set(y, m - 1, d, h, min);
        return c.getTimeInMillis();
    }

    @Test
    public void postTimesReadRelativeToNow() {
        // now is 2020-06-15 12:00. Thirty seconds earlier reads as just now, five minutes earlier
        // as minutes ago, and earlier today as today with the time. The day before reads as
        // yesterday, earlier this year as month-day and time, and last year as the full date only.
        long now = beijing(2020, 6, 15, 12, 0);
        assertEquals("刚刚", DateUtil.relative(now - 30_000, now));
        assertEquals("5分钟前", DateUtil.relative(now - 5 * 60_000, now));
        assertEquals("今天 09:30", DateUtil.relative(beijing(2020, 6, 15, 9, 30), now));
        assertEquals("昨天 23:10", DateUtil.relative(beijing(2020, 6, 14, 23, 10), now));
        assertEquals("03-02 08:05", DateUtil.relative(beijing(2020, 3, 2, 8, 5), now));
        assertEquals("2019-12-31", DateUtil.relative(beijing(2019, 12, 31, 8, 5), now));
    }

    @Test
    public void serverDateTextsBecomeDates() {
        assertEquals("2019-06-20", DateUtil.formatDate("20190620"));
        assertEquals("2019-06-20", DateUtil.formatDate("2019-06-20T00:00:00"));
        // A millisecond timestamp in text is shown as its date in that zone. Unreadable text comes
        // back as it is, and null gives an empty string.
        assertEquals("2020-06-15", DateUtil.formatDate(String.valueOf(beijing(2020, 6, 15, 12, 0))));
        assertEquals("soon", DateUtil.formatDate("soon"));
        assertEquals("", DateUtil.formatDate((String) null));
    }

    @Test
    public void reformatKeepsTextItCannotRead() {
        // Parses with the first pattern and writes with the second; the third case shows input
        // that doesn't match coming back unchanged.
        assertEquals("2020年03月", DateUtil.reformat("2020-03", "yyyy-MM", "yyyy年MM月"));
        assertEquals("2020-03", DateUtil.reformat("2020年03月", "yyyy年MM月", "yyyy-MM"));
        assertEquals("March", DateUtil.reformat("March", "yyyy-MM", "yyyy年MM月"));
        assertEquals("", DateUtil.format((Long) null, "yyyy"));
        // formatMonth takes a zero-based month: 0 gives 1月.
        assertEquals("1月", DateUtil.formatMonth(0));
        // Same calendar day in that zone: 00:01 and 23:59 match, while 23:59 and the next day's
        // 00:01 do not.
        assertTrue(DateUtil.isSameDay(beijing(2020, 1, 1, 0, 1), beijing(2020, 1, 1, 23, 59)));
        assertFalse(DateUtil.isSameDay(beijing(2020, 1, 1, 23, 59), beijing(2020, 1, 2, 0, 1)));
    }
}
