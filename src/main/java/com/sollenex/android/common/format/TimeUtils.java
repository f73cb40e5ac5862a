/*
 * Time checks on epoch milliseconds using the device's default calendar, plus a one-second
 * throttle kept in static state.
 */
package com.sollenex.android.common.format;

import java.util.Calendar;

public class TimeUtils {

    /**
     * Time of the last call that shouldThrottle let through. It starts at 0, so the first call
     * passes.
     */
    private static long lastTapTime;

    public static boolean isSameDay(long timeA, long timeB) {
        Calendar dateA = Calendar.getInstance();
        dateA.setTimeInMillis(timeA);
        final int yearA = dateA.get(Calendar.YEAR);
        final int dayA = dateA.get(Calendar.DAY_OF_YEAR);

        // Cloning keeps the same time zone and calendar type for both sides, so both times are
        // read in one local calendar.
        Calendar dateB = (Calendar) dateA.clone();
        dateB.setTimeInMillis(timeB);
        final int yearB = dateB.get(Calendar.YEAR);
        final int dayB = dateB.get(Calendar.DAY_OF_YEAR);

        return (yearA == yearB && dayA == dayB);
    }

    public static boolean isWithinTenMinutes(long time) {
        long delta = System.currentTimeMillis() - time;
        // Future times give a negative delta, so they also count as within range.
        return delta <= (10 * 60 * 1000);
    }

    public static boolean isWithinHours(long time, long hours) {
        long delta = System.currentTimeMillis() - time;
        // hours is converted to milliseconds; for example, 2 hours is 7,200,000.
        return delta <= (hours * 60 * 60 * 1000);
    }

    public static boolean shouldThrottle() {
        long now = System.currentTimeMillis();
        // A call more than 1000 ms after the last accepted one returns false and resets
        // lastTapTime. Calls inside that second return true without moving it, so the window
        // always runs from the last accepted call.
        if (now - lastTapTime > 1000) {
            lastTapTime = now;
            return false;
        } else {
            return true;
        }
    }

}
