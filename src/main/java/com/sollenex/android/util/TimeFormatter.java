package com.sollenex.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times of the old API and their texts. The API writes times as epoch milliseconds or as
 * "Thu Jan 03 12:00:00 +0800 2013"; screens show them relative to now ("5分钟前", "今天 12:00").
 */
public final class TimeFormatter {

    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String DATE_FORMAT = DATE_PATTERN;
    public static final String TIME_FORMAT = "HH:mm";

    private static final String[] PATTERNS = {
            "EEE MMM dd HH:mm:ss Z yyyy",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd HH:mm",
            DATE_PATTERN,
    };

    private TimeFormatter() {
    }

    // ---- parsing ----

    /**
     * Epoch milliseconds or one of the API's date texts; null when it is none of them.
     */
    public static Date parseDate(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String s = text.trim();
        if (s.matches("\\d+")) {
            return new Date(Long.parseLong(s));
        }
        for (String pattern : PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(s);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    public static Date parseTime(String text) {
        return parseDate(text);
    }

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
     * The date cut to what the pattern shows, e.g. DATE_FORMAT drops the time of day.
     */
    public static Date toDate(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            return format.parse(format.format(date));
        } catch (ParseException e) {
            return date;
        }
    }

    // ---- texts ----

    /**
     * The date in the time zone; the time of day follows unless it is midnight.
     */
    public static String format(Date date, TimeZone zone, String datePattern, String timePattern) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat day = new SimpleDateFormat(datePattern, Locale.CHINA);
        day.setTimeZone(zone);
        Calendar c = Calendar.getInstance(zone);
        c.setTime(date);
        if (c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0) {
            return day.format(date);
        }
        SimpleDateFormat time = new SimpleDateFormat(timePattern, Locale.CHINA);
        time.setTimeZone(zone);
        return day.format(date) + " " + time.format(date);
    }

    public static String format(Date date) {
        return format(date, AppEngine.getInstance().getContext());
    }

    /**
     * Seconds or minutes ago within the hour, "今天 HH:mm" today, "MM-dd HH:mm" this year, else
     * the full date.
     */
    public static String format(Date date, Context context) {
        if (date == null) {
            return "";
        }
        return format(date, System.currentTimeMillis(), context);
    }

    static String format(Date date, long now, Context context) {
        long diff = now - date.getTime();
        if (diff >= 0 && diff < 60_000L) {
            return context.getString(R.string.time_sec_before, Math.max(1, diff / 1000));
        }
        if (diff >= 0 && diff < 3_600_000L) {
            return context.getString(R.string.time_min_before, diff / 60_000L);
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        String hm = new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).format(date);
        if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            return context.getString(R.string.time_today, hm);
        }
        if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd " + TIME_FORMAT, Locale.CHINA).format(date);
        }
        return new SimpleDateFormat(DATE_PATTERN + " " + TIME_FORMAT, Locale.CHINA).format(date);
    }

    public static String formatTime(Date date, Context context) {
        return format(date, context);
    }
}
