package com.sollenex.android.util;

import android.content.Context;

import com.sollenex.android.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the times the API sends and writes the times the screens show.
 */
public final class TimeFormatter {
    /** The date of a day, as the screens write and read it. */
    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat(DATE_PATTERN, Locale.US);
    public static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.US);

    /** The forms the API writes times in, tried in this order. */
    private static final String[] API_PATTERNS = {
            "EEE MMM dd HH:mm:ss Z yyyy", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    private TimeFormatter() {
    }

    /**
     * A time as the API writes it, or a count of milliseconds. Null when it is none of those.
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        if (trimmed.matches("\\d+")) {
            return new Date(Long.parseLong(trimmed));
        }
        for (String pattern : API_PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(trimmed);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    public static Date parseTime(String text) {
        return parseDate(text);
    }

    /**
     * The same as parseDate, as a Calendar; null when the text is no time.
     */
    public static Calendar parse(String text) {
        Date date = parseDate(text);
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Month, day and time, e.g. "12-14 23:16".
     */
    public static String format(Date date) {
        return date == null ? "" : new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(date);
    }

    public static String format(Date date, Context context) {
        return formatTime(date, context);
    }

    /**
     * How long ago: seconds under a minute, minutes under an hour, the time of day today,
     * otherwise month and day with the time.
     */
    public static String formatTime(Date date, Context context) {
        if (date == null) {
            return "";
        }
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff >= 0 && diff < 60 * 1000) {
            return context.getString(R.string.view_seconds_ago, (int) Math.max(1, diff / 1000));
        }
        if (diff >= 0 && diff < 60 * 60 * 1000) {
            return context.getString(R.string.view_minutes_ago, (int) (diff / 1000 / 60));
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return new SimpleDateFormat("HH:mm", Locale.US).format(date);
        }
        return format(date);
    }

    /**
     * The date cut to what the format keeps (e.g. the day, without the time); the date itself when
     * the format cannot read back what it wrote.
     */
    public static Date toDate(Date date, DateFormat format) {
        synchronized (format) {
            try {
                return format.parse(format.format(date));
            } catch (ParseException e) {
                return date;
            }
        }
    }

    /**
     * The date written with the two formats, date then time, in the time zone.
     */
    public static String format(Date date, TimeZone zone, DateFormat dateFormat, DateFormat timeFormat) {
        DateFormat d = (DateFormat) dateFormat.clone();
        DateFormat t = (DateFormat) timeFormat.clone();
        d.setTimeZone(zone);
        t.setTimeZone(zone);
        return d.format(date) + " " + t.format(date);
    }
}
