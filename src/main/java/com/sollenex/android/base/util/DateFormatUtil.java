package com.sollenex.android.base.util;

import android.content.Context;

import com.sollenex.android.util.TimeFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as text in a given pattern.
 */
public final class DateFormatUtil {

    private DateFormatUtil() {
    }

    public static String format(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * An epoch-milliseconds time as "yyyy-MM-dd"; "" for none (0 or less).
     */
    public static String formatDate(long millis) {
        return millis <= 0 ? "" : format(new Date(millis), "yyyy-MM-dd");
    }

    public static String formatDate(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    /**
     * Relative to now ("5分钟前", "今天 12:00" ...), as TimeFormatter shows times.
     */
    public static String formatTime(Date date, Context context) {
        return TimeFormatter.format(date, context);
    }

    /**
     * Re-writes a date text from one pattern to another in the given time zone; the text is
     * returned unchanged when it does not match the first pattern.
     */
    public static String convertDateFormat(String text, TimeZone zone, String fromPattern, String toPattern) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.CHINA);
        from.setTimeZone(zone);
        SimpleDateFormat to = new SimpleDateFormat(toPattern, Locale.CHINA);
        to.setTimeZone(zone);
        try {
            return to.format(from.parse(text));
        } catch (ParseException e) {
            return text;
        }
    }
}
