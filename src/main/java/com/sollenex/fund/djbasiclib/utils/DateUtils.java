/*
 * Converts between dates, millisecond timestamps and text with SimpleDateFormat, using the pattern
 * strings kept here, and names weekdays in Chinese. Most methods build a new formatter per call in
 * the default time zone and locale. formatDateTime and parseCalendar instead reuse static
 * formatters and set the time zone before each use. parseCalendar first cuts an embedded zone out
 * of its input, choosing where to cut by the input's length.
 */
package com.sollenex.fund.djbasiclib.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    public static DateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm");

    public static DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static String dateTimePattern = "yyyy-MM-dd HH:mm";
    public static String dateTimeSecPattern = "yyyy-MM-dd HH:mm:ss";
    public static String datePattern = "yyyy-MM-dd";
    public static String monthDayPattern = "MM-dd";
    public static String chineseMonthDayPattern = "MM月dd日";
    public static String timePattern = "HH:mm";
    public static String yearMonthPattern = "yyyy-MM";
    public static String dotDateTimePattern = "yyyy.MM.dd HH:mm";
    public static String dotDatePattern = "yyyy.MM.dd";
    public static String dotYearMonthPattern = "yyyy.MM";
    public static String timeSecPattern = "HH:mm:ss";
    public static String shortDateTimePattern = "MM-dd HH:mm";

    /**
     * The English locale keeps the day and month abbreviations parseable whatever the device
     * language is.
     */
    public static final DateFormat dateToStringFormat = new SimpleDateFormat(
            "EEE MMM d HH:mm:ss yyyy", Locale.ENGLISH);

    /**
     * 根据当前时区格式化日期
     *
     * @param date
     * @return
     */
    public static String formatDateTime(Date date) {
        // A null date gives an empty string instead of reaching the formatter.
        if (date == null) {
            return "";
        }
        // The static formatter keeps its last zone, so resetting it here picks up the current
        // default zone on each call.
        dateTimeFormat.setTimeZone(TimeZone.getDefault());
        return dateTimeFormat.format(date);
    }

    /**
     * 根据格式和模式化日期
     *
     * @param date
     * @param pattern
     * @return
     */
    public static String formatDate(Date date, String pattern) {
        // A fresh formatter is built per call, so the pattern can be any of the strings above; the
        // date is formatted in the default time zone.
        DateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

    /**
     * 解析日期，支持多时区.
     *
     * @param dateString
     * @return
     * @throws ParseException
     */
    public static Calendar parseCalendar(String dateString) throws ParseException {
        String dateStr = "";
        String zone = "";
        // A null input leaves dateStr empty, so the parse below throws ParseException.
        if (dateString != null) {
            // Each length branch keeps the first 20 characters, cuts a fixed-width zone out after
            // them and joins on the rest. For a 34-character input whose zone part is the 9
            // characters "GMT+08:00", dateStr drops those 9, and zone keeps characters 23 to 28,
            // "+08:00". That gives the zone "GMT+08:00" below.
            if (dateString.length() == 30) {
                dateStr = new StringBuilder(dateString.substring(0, 20)).append(
                        dateString.substring(25)).toString();
                zone = dateString.substring(20, 25);
            } else if (dateString.length() == 34) {
                dateStr = new StringBuilder(dateString.substring(0, 20)).append(
                        dateString.substring(29)).toString();
                zone = dateString.substring(23, 29);
            } else if (dateString.length() == 33) {
                dateStr = new StringBuilder(dateString.substring(0, 20)).append(
                        dateString.substring(28)).toString();
                zone = dateString.substring(23, 28);
            } else if (dateString.length() == 28) {
                dateStr = new StringBuilder(dateString.substring(0, 20)).append(
                        dateString.substring(23)).toString();
                zone = dateString.substring(20, 23);
            } else {
                // Any other length is parsed as it is, in GMT.
                dateStr = dateString;
            }
        }

        // The text is parsed in the extracted zone, and the calendar's fields read in that zone.
        // With no zone extracted this becomes "GMT".
        TimeZone tz = TimeZone.getTimeZone("GMT" + zone);
        dateToStringFormat.setTimeZone(tz);
        Date date = dateToStringFormat.parse(dateStr);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        calendar.setTimeZone(tz);

        return calendar;
    }

    /**
     * 将毫秒转换成 yyyy-MM-dd的日期形式
     */
    public static String formatMillisAsDate(long millis){
        Date date = new Date(millis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePattern);
        String dateStr = simpleDateFormat.format(date);
        return dateStr;
    }

    /**
     * 将毫秒转换成制定模式的日期形式
     */
    public static String formatMillis(long millis, String pattern){
        Date date = new Date(millis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        String dateStr = simpleDateFormat.format(date);
        return dateStr;
    }

    /**
     * 将 "yyyy-MM-dd" 格式的日期转换成毫秒格式
     * @param date （“yyyy-MM-dd”格式）
     * @return 日期相应的毫秒数
     */
    public static long parseDateMillis(String date){
        SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
        try {
            // The text parses as midnight of that day in the default time zone.
            return sdf.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparseable text returns 0, which is also the epoch timestamp, so callers cannot
            // tell a failure from that instant.
            return 0;
        }
    }

    /**
     * 根据毫秒数获取日期在 中国 的 星期几
     * @param millis
     * @return
     */
    public static String getChineseWeekday(long millis){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Setting the zone after the instant keeps the instant and recomputes the fields in UTC+8.
        // A moment at 20:00 UTC on a Sunday therefore reads as Monday.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; the chain maps these to Chinese
        // numerals, with Sunday as 天.
        String weekOfDay = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
        if ("1".equals(weekOfDay)) {
            weekOfDay = "天";
        } else if ("2".equals(weekOfDay)) {
            weekOfDay = "一";
        } else if ("3".equals(weekOfDay)) {
            weekOfDay = "二";
        } else if ("4".equals(weekOfDay)) {
            weekOfDay = "三";
        } else if ("5".equals(weekOfDay)) {
            weekOfDay = "四";
        } else if ("6".equals(weekOfDay)) {
            weekOfDay = "五";
        } else if ("7".equals(weekOfDay)) {
            weekOfDay = "六";
        }
        return "星期" + weekOfDay;
    }

    public static String formatMillisPattern(long millis, String pattern) {
        Date date = new Date(millis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        String dateStr = simpleDateFormat.format(date);
        return dateStr;
    }

}
