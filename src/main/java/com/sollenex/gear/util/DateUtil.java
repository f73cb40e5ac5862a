/*
 * Formats and parses the app's date texts; every pattern goes through formatter, which builds a
 * SimpleDateFormat in Locale.CHINA for one pattern and zone. The format, formatDate, formatTime
 * and formatTimestamp overloads differ in input type (Date, long, nullable Long) and default
 * pattern and end in format(Date, pattern), where a null Date or Long gives "". Server texts are
 * read by formatDate(String) and parseCompact, which choose a layout from the text's digits and
 * length; timeline labels come from relative.
 */
package com.sollenex.gear.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time texts of the app. Times are shown in Beijing time (TIME_ZONE) unless a caller
 * passes another zone.
 */
public class DateUtil {

    /**
     * Every format and parse here defaults to this zone, so the day a time falls on is the Beijing
     * day whatever zone the device is set to.
     */
    public static final TimeZone TIME_ZONE = TimeZone.getTimeZone("Asia/Shanghai");
    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String TIME_PATTERN = "HH:mm";
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /**
     * A new formatter on each call, as SimpleDateFormat is not safe to share between threads;
     * Locale.CHINA decides the text of any month or weekday names a pattern asks for.
     */
    private static SimpleDateFormat formatter(String pattern, TimeZone zone) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.CHINA);
        f.setTimeZone(zone);
        return f;
    }

    public static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return formatter(pattern, TIME_ZONE).format(date);
    }

    public static String format(Date date) {
        return format(date, DATE_TIME_PATTERN);
    }

    public static String format(long time, String pattern) {
        return format(new Date(time), pattern);
    }

    /**
     * A null Long gives "" instead of an unboxing error.
     */
    public static String format(Long time, String pattern) {
        return time == null ? "" : format(time.longValue(), pattern);
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }

    public static String formatDate(long time, String pattern) {
        return format(time, pattern);
    }

    public static String formatDate(Long time, String pattern) {
        return format(time, pattern);
    }

    public static String formatDate(Date date) {
        return format(date, DATE_PATTERN);
    }

    public static String formatDate(long time) {
        return format(time, DATE_PATTERN);
    }

    public static String formatDate(Long time) {
        return format(time, DATE_PATTERN);
    }

    /**
     * A date text of the server as "yyyy-MM-dd": "20190620" and a time in milliseconds are
     * converted, "2019-06-20T00:00:00" is cut to the date; other texts come back as given.
     */
    public static String formatDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        String s = date.trim();
        // Eight digits are split as yyyyMMdd without parsing: "20190620" gives "2019-06-20".
        if (s.matches("\\d{8}")) {
            return s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6, 8);
        }
        // Nine or more digits are read as milliseconds and written as the Beijing date; an
        // eight-digit number never gets here, as the check above takes it first.
        if (s.matches("\\d{9,}")) {
            return format(Long.parseLong(s), DATE_PATTERN);
        }
        // Longer texts that start with a date keep their first ten characters; exactly
        // "yyyy-MM-dd" skips this and is returned unchanged by the last line.
        if (s.length() > 10 && s.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            return s.substring(0, 10);
        }
        return s;
    }

    public static String formatExRightDate(String date) {
        return formatDate(date);
    }

    /**
     * Time of a post or comment, as the timeline shows it: "刚刚" under a minute, "n分钟前" under an
     * hour, "今天 HH:mm", "昨天 HH:mm", "MM-dd HH:mm" within the year, else "yyyy-MM-dd".
     */
    public static String formatDate(Date date, Context context) {
        return date == null ? "" : relative(date.getTime(), System.currentTimeMillis());
    }

    public static String formatDate(long time, Context context) {
        return relative(time, System.currentTimeMillis());
    }

    public static String formatDateInSnowBall(Date date, Context context) {
        return formatDate(date, context);
    }

    public static String formatDateInSnowBall(long time, Context context) {
        return formatDate(time, context);
    }

    public static String formatTime(Date date, Context context) {
        return formatDate(date, context);
    }

    public static String formatTime(long time, Context context) {
        return formatDate(time, context);
    }

    /**
     * now is a parameter, so the label depends only on the two values. A time after now gives a
     * negative diff and so "刚刚"; minutes are whole, 125000 ms giving "2分钟前".
     */
    static String relative(long time, long now) {
        long diff = now - time;
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return (diff / MINUTE) + "分钟前";
        }
        // From one hour on the label is chosen by calendar day in TIME_ZONE, not elapsed time:
        // 23:30 yesterday seen at 00:40 gives "昨天 23:30".
        Calendar then = Calendar.getInstance(TIME_ZONE);
        then.setTimeInMillis(time);
        Calendar today = Calendar.getInstance(TIME_ZONE);
        today.setTimeInMillis(now);
        if (isSameDay(then, today)) {
            return "今天 " + format(time, TIME_PATTERN);
        }
        // today now holds yesterday, so the year test below compares with yesterday's year, which
        // differs from now's only on 1 January.
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(then, today)) {
            return "昨天 " + format(time, TIME_PATTERN);
        }
        if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return format(time, "MM-dd HH:mm");
        }
        return format(time, DATE_PATTERN);
    }

    public static String formatTime(long time) {
        return format(time, TIME_PATTERN);
    }

    public static String formatTime(Long time) {
        return format(time, TIME_PATTERN);
    }

    public static String formatTime(long time, String pattern) {
        return format(time, pattern);
    }

    public static String formatTime(Long time, String pattern) {
        return format(time, pattern);
    }

    public static String formatTimestamp(long time) {
        return format(time, DATE_PATTERN);
    }

    public static String formatTimestamp(Long time) {
        return format(time, DATE_PATTERN);
    }

    public static String formatTimestamp(long time, String pattern) {
        return format(time, pattern);
    }

    public static String formatTimestamp(Long time, String pattern) {
        return format(time, pattern);
    }

    public static String formatTimestampDate(long time) {
        return format(time, DATE_PATTERN);
    }

    public static String formatTimestampTime(long time) {
        return format(time, "HH:mm:ss");
    }

    /** "yyyy年MM月" of a time, as the header of a month's records. */
    public static String formatMonth(long time) {
        return format(time, "yyyy年MM月");
    }

    /** Month of Calendar.MONTH (0 is January) as "1月" ... "12月". */
    public static String formatMonth(int month) {
        return (month + 1) + "月";
    }

    public static String formatDay(long time) {
        return format(time, "MM-dd");
    }

    public static String formatYear(long time) {
        return format(time, "yyyy");
    }

    /** Parses date in the pattern from and writes it in the pattern to; unparsable text stays. */
    public static String reformat(String date, String from, String to) {
        return reformat(date, TIME_ZONE, from, to);
    }

    /**
     * Parsing and writing use the same zone, so a time is rewritten, not shifted. DateFormat.parse
     * may stop before the end of the text, so trailing characters are ignored; a ParseException,
     * or an empty or null text, returns the input as given.
     */
    public static String reformat(String date, TimeZone zone, String from, String to) {
        if (TextUtils.isEmpty(date)) {
            return date;
        }
        try {
            Date d = formatter(from, zone).parse(date);
            return formatter(to, zone).format(d);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * A compact date text of the broker servers ("yyyyMMdd", "yyyyMMddHHmm", "yyyyMMddHHmmss", or
     * a time in milliseconds) in the pattern; any other text comes back as given.
     */
    public static String formatDate(String date, String pattern) {
        // Unlike formatDate(String), texts parseCompact rejects, null included, come back
        // unchanged rather than as "".
        Date d = parseCompact(date);
        return d == null ? date : format(d, pattern);
    }

    public static String formatTime(String date) {
        return formatDate(date, TIME_PATTERN);
    }

    public static String formatDay(String date) {
        return formatDate(date, "MM-dd");
    }

    public static String formatMonth(String date) {
        return formatDate(date, "yyyy年MM月");
    }

    private static Date parseCompact(String date) {
        // Only all-digit texts are taken, after trimming; the digit count picks the layout, 13
        // meaning milliseconds, and any count other than 8, 12, 13 or 14 gives null.
        if (date == null || !date.trim().matches("\\d+")) {
            return null;
        }
        String s = date.trim();
        try {
            switch (s.length()) {
                case 8:
                    return formatter("yyyyMMdd", TIME_ZONE).parse(s);
                case 12:
                    return formatter("yyyyMMddHHmm", TIME_ZONE).parse(s);
                case 13:
                    return new Date(Long.parseLong(s));
                case 14:
                    return formatter("yyyyMMddHHmmss", TIME_ZONE).parse(s);
                default:
                    return null;
            }
        } catch (ParseException e) {
            return null;
        }
    }

    public static boolean isSameDay(long a, long b) {
        Calendar ca = Calendar.getInstance(TIME_ZONE);
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance(TIME_ZONE);
        cb.setTimeInMillis(b);
        return isSameDay(ca, cb);
    }

    public static boolean isSameDay(Date a, long b) {
        // A null Date is never the same day.
        return a != null && isSameDay(a.getTime(), b);
    }

    /**
     * Year and day of year together name one calendar day; both Calendars must share a zone, which
     * the callers set to TIME_ZONE.
     */
    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
