/*
 * Checks that TextParseUtilsKt.toCalendar reads a date with an explicit +0800 offset and returns a
 * Calendar that keeps that offset. The test sets the JVM's default zone to GMT and restores it
 * afterwards.
 */
package com.rensara.framework.utils.ext;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class TextParseUtilsTest {

    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // TimeZone.setDefault is process-wide, so the host's zone is put back after each test.
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void aStatedOffsetIsKeptWhateverTheDeviceZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));

        Calendar calendar = TextParseUtilsKt.toCalendar("Wed Jan 01 12:30:00 +0800 2020");

        assertEquals(12, calendar.get(Calendar.HOUR_OF_DAY));
        // 12:30 at +0800 is 04:30 UTC on 1 January 2020: 1577836800000 ms for midnight plus
        // 16200000 ms gives 1577853000000. The hour reading 12 shows the Calendar is in the stated
        // offset, not GMT.
        assertEquals(1577853000000L, calendar.getTimeInMillis());
    }
}
