package com.sollenex.android.common.format;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times of trade records as the screens show them, in the device's time zone.
 */
public class ValueFormatter {

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }

    /** "2020-01-31" for a time in milliseconds. */
    public static String formatDate(long timestamp) {
        return format(new Date(timestamp), "yyyy-MM-dd");
    }

    /** "09:30:05" for a time in milliseconds. */
    public static String formatTime(long timestamp) {
        return format(new Date(timestamp), "HH:mm:ss");
    }

    /** The title of a day's section of a list: "2020年01月31日". */
    public static String formatDateHeader(long timestamp) {
        return format(new Date(timestamp), "yyyy年MM月dd日");
    }

    public static boolean isSameDay(long timeA, long timeB) {
        return TimeUtils.isSameDay(timeA, timeB);
    }
}
