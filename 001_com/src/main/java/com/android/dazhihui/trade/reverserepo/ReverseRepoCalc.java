package com.android.dazhihui.trade.reverserepo;

import android.annotation.SuppressLint;

import com.pribevik.supportlib.util.DateUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

/**
 * Has no fields, so every helper works only on its arguments.
 */
public class ReverseRepoCalc {

    /**
     * One day's interest of the amount x lent at the yearly rate y (in percent), 365 days a year.
     */
    public static double calcInterest(double x, double y) {
        return divide(BigDecimal.valueOf(x).multiply(BigDecimal.valueOf(y)), BigDecimal.valueOf(36500)).doubleValue();
    }

    /**
     * Interest of x at the yearly rate (in percent) for the days from start to end (yyyyMMdd).
     */
    public static double calcInterestByDates(double x, double rate,
                                             String start, String end) {
        Date from = DateUtil.parseDate(start, "yyyyMMdd");
        Date to = DateUtil.parseDate(end, "yyyyMMdd");
        if (from == null || to == null) {
            return 0.0;
        }
        long days = Math.round((to.getTime() - from.getTime()) / 86400000.0);
        return calcInterest(x * days, rate);
    }

    public static double toDouble(Object obj) {
        return 0.0;
    }

    /**
     * Suppresses the lint check that flags SimpleDateFormat created without an explicit Locale.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(String date) {
        return null;
    }

    public static String formatAmount(String amount) {
        return null;
    }

    public static String formatCode(String code) {
        return null;
    }

    public static String formatFloat(float number) {
        return null;
    }

    public static String formatInt(int code1) {
        return null;
    }

    public static String formatRange(int start, int end) {
        return null;
    }

    public static String formatText(String number1, Object message) {
        return null;
    }

    public static String formatObject(Object o, String str) {
        return null;
    }

    /**
     * Suppresses the lint check that flags SimpleDateFormat created without an explicit Locale.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDateRange(String number1, String start, String end) {
        return null;
    }

    public static String formatAmountFlag(String number1, boolean number2) {
        return null;
    }

    /**
     * Takes BigDecimal operands rather than double, unlike the other arithmetic helpers here.
     */
    public static BigDecimal divide(BigDecimal dividend, BigDecimal divisor) {
        return dividend.divide(divisor, 2, RoundingMode.HALF_UP);
    }

    public static String formatBoolean(String result1, boolean result2) {
        return null;
    }

    public static double parseRate(String rate) {
        return 0.0;
    }

    public static int parseInt(String number) {
        return 0;
    }

    public static double parseDouble(String number) {
        return 0.0;
    }

    /**
     * Returns a double rather than the int convention that Comparator and compareTo use.
     */
    public static double compare(double a, double b) {
        return 0.0;
    }

    public static double subtract(double a, double b) {
        return 0.0;
    }
}
