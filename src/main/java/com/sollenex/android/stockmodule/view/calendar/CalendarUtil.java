/*
 * Static date helpers for the calendar: formatting a timestamp as "yyyy-MM-dd", Gregorian
 * leap-year and month-length rules, the weekday of a month's first day, and month arithmetic on
 * year/month pairs.
 */
package com.sollenex.android.stockmodule.view.calendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtil {

    /**
     * One formatter is shared by all callers and uses the default time zone and locale.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static String formatDate(long timestamp) {
        return dateFormat.format(new Date(timestamp));
    }

    public static boolean isLeapYear(int year) {
        // Century years are leap only when divisible by 400, so 1900 gives false and 2000 gives
        // true.
        if (year % 100 == 0) {
            return year % 400 == 0;
        } else {
            return year % 4 == 0;
        }
    }

    // 返回某月1号是星期几（0表示周日）
    public static int getFirstDayOfWeek(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // The month parameter is 1-based, while Calendar months are 0-based. Calendar's Sunday is
        // 1, so subtracting 1 gives Sunday 0.
        calendar.set(year, month - 1, 1);
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    // 日期加减
    public static int[] addMonths(int year, int month, int offset) {
        int resultYear = 0;
        int resultMonth = 0;
        // For a positive sum, (2024, 11, 3) gives 14 % 12 = 2, so the result is 2025-02. An exact
        // multiple, as in (2024, 10, 2), gives 2024-12.
        if (month + offset > 0) {
            int mod = (month + offset) % 12;
            if (mod == 0) {
                resultYear = year + (month + offset) / 12 - 1;
                resultMonth = 12;
            } else {
                resultYear = year + (month + offset) / 12;
                resultMonth = mod;
            }
        } else {
            // Sums of zero or less round toward zero, so a year is borrowed. (2024, 1, -2) has a
            // sum of -1, giving 2023 and 12 + (-1) = 11. A sum of 0 gives the previous December.
            resultYear = year + (month + offset) / 12 - 1;
            resultMonth = 12 + (month + offset) % 12;
        }
        return new int[] {resultYear, resultMonth};
    }

    public static int getDaysInMonth(boolean isLeapYear, int month) {
        switch (month) {
            case 1: case 3: case 5:
            case 7: case 8: case 10:
            case 12:
                return 31;
            case 4: case 6: case 9: case 11:
                return 30;
            case 2:
                if (isLeapYear) {
                    return 29;
                } else {
                    return 28;
                }
            default:
                // Months outside 1..12 yield 0 days.
                return 0;
        }
    }

}
