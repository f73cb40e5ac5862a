/*
 * Checks DateUtil. reformatDate takes a time in milliseconds as a decimal string. parseDate
 * returns null rather than throwing when the text does not fit the pattern. isSameDay compares
 * calendar days, not the distance between two times.
 */
package com.pribevik.supportlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class DateUtilTest {

    @Test
    public void reformatsATimeInMillisAndParsesADate() throws Exception {
        // The millis are made in the JVM's default zone. The test expects DateUtil to use that
        // same zone, so the day reads 20240305 on any host.
        long millis = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-05 17:45").getTime();

        assertEquals("20240305", DateUtil.reformatDate(String.valueOf(millis), "yyyyMMdd"));
        assertEquals(millis, DateUtil.parseDate("2024-03-05 17:45", "yyyy-MM-dd HH:mm").getTime());
    }

    @Test
    public void aDateThatDoesNotMatchTheFormatParsesToNull() {
        // A slashed date against a digits-only pattern is expected to give null, not an exception.
        assertNull(DateUtil.parseDate("05/03/2024", "yyyyMMdd"));
    }

    @Test
    public void daysAreTheSameByCalendarDayNotByDistance() {
        assertTrue(DateUtil.isSameDay(DateUtil.parseDate("20240305 0001", "yyyyMMdd HHmm"),
                DateUtil.parseDate("20240305 2359", "yyyyMMdd HHmm")));
        // Two minutes apart across midnight counts as two days, so the comparison goes by calendar
        // date and not by elapsed time.
        assertFalse(DateUtil.isSameDay(DateUtil.parseDate("20240305 2359", "yyyyMMdd HHmm"),
                DateUtil.parseDate("20240306 0001", "yyyyMMdd HHmm")));
        // Same month and day one year apart also differ, so the year takes part in the comparison.
        assertFalse(DateUtil.isSameDay(DateUtil.parseDate("20230305", "yyyyMMdd"),
                DateUtil.parseDate("20240305", "yyyyMMdd")));
    }
}
