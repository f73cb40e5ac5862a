/*
 * Checks the static helpers of TimeFormatter. parseDate reads an epoch-milliseconds string or a
 * date text with a zone. format, given a reference time, gives the relative texts the screens
 * show. The zone-and-pattern form of format leaves out a midnight time, and toDate cuts a date
 * down to its day.
 */
package com.sollenex.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times of the old API (milliseconds or date texts) and the relative texts the screens show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeFormatterTest {

    @Test
    public void apiTimesAreRead() throws Exception {
        // 1357185600000 ms is 2013-01-03 04:00 UTC, which is 12:00 at +0800. It is the same
        // instant as the text on the next lines.
        assertEquals(new Date(1357185600000L), TimeFormatter.parseDate("1357185600000"));
        // Locale.US lets the English month and day names parse whatever the default locale is.
        Date expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).parse("2013-01-03 12:00:00 +0800");
        assertEquals(expected, TimeFormatter.parseDate("Thu Jan 03 12:00:00 +0800 2013"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2013-01-03"), TimeFormatter.parseTime("2013-01-03"));
        // Text that cannot be read gives null rather than an exception; parse does the same for an
        // empty string.
        assertNull(TimeFormatter.parseDate("yesterday"));
        assertNull(TimeFormatter.parse(""));
    }

    @Test
    public void relativeTexts() {
        Context context = RuntimeEnvironment.getApplication();
        // set leaves the millisecond field that getInstance filled, so t is not a whole second.
        // The cases below are offsets from t, or whole minutes on other days.
        Calendar now = Calendar.getInstance();
        now.set(2020, Calendar.JUNE, 15, 15, 30, 0);
        long t = now.getTimeInMillis();

        // A gap of only 200 ms is still shown as one second.
        assertEquals("1秒前", TimeFormatter.format(new Date(t - 200), t, context));
        assertEquals("5分钟前", TimeFormatter.format(new Date(t - 5 * 60_000L), t, context));
        // The same day shows 今天 with the time, an earlier day of the same year shows month-day and
        // time, and an earlier year shows the full date.
        assertEquals("今天 09:10", TimeFormatter.format(at(2020, Calendar.JUNE, 15, 9, 10), t, context));
        assertEquals("06-14 23:59", TimeFormatter.format(at(2020, Calendar.JUNE, 14, 23, 59), t, context));
        assertEquals("2019-12-31 08:00", TimeFormatter.format(at(2019, Calendar.DECEMBER, 31, 8, 0), t, context));
    }

    @Test
    public void calendarTimesDropMidnight() {
        TimeZone zone = TimeZone.getDefault();
        // Midnight exactly gives the date alone, while any other time adds hours and minutes.
        assertEquals("2020-06-15", TimeFormatter.format(at(2020, Calendar.JUNE, 15, 0, 0), zone,
                TimeFormatter.DATE_FORMAT, TimeFormatter.TIME_FORMAT));
        assertEquals("2020-06-15 09:30", TimeFormatter.format(at(2020, Calendar.JUNE, 15, 9, 30), zone,
                TimeFormatter.DATE_FORMAT, TimeFormatter.TIME_FORMAT));
        // toDate with DATE_FORMAT cuts 09:30 back to midnight of the same day.
        assertEquals(at(2020, Calendar.JUNE, 15, 0, 0),
                TimeFormatter.toDate(at(2020, Calendar.JUNE, 15, 9, 30), TimeFormatter.DATE_FORMAT));
    }

    /**
     * clear zeroes every field, milliseconds included, so two calls with the same arguments give
     * equal Dates. m is a zero-based Calendar month.
     */
    private static Date at(int y, int m, int d, int h, int min) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m, d, h, min, 0);
        return c.getTime();
    }
}
