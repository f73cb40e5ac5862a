package com.android.dazhihui.trade.reverserepo;

import android.annotation.SuppressLint;

import com.pribevik.supportlib.util.DateUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Has no fields, so every helper works only on its arguments.
 */
public class ReverseRepoCalc {

    /**
     * One day's interest of the amount lent at the yearly rate (in percent), 365 days a year.
     */
    public static double calcInterest(double amount, double yearlyRate) {
        return divide(BigDecimal.valueOf(amount).multiply(BigDecimal.valueOf(yearlyRate)), BigDecimal.valueOf(36500)).doubleValue();
    }

    /**
     * Interest of the amount at the yearly rate (in percent) for the days from start to end (yyyyMMdd).
     */
    public static double calcInterestByDates(double amount, double rate,
                                             String start, String end) {
        Date from = DateUtil.parseDate(start, "yyyyMMdd");
        Date to = DateUtil.parseDate(end, "yyyyMMdd");
        if (from == null || to == null) {
            return 0.0;
        }
        long days = Math.round((to.getTime() - from.getTime()) / 86400000.0);
        return calcInterest(amount * days, rate);
    }

    /**
     * A number's value, or the value of obj's text (0 when it is no number).
     */
    public static double toDouble(Object obj) {
        return obj instanceof Number ? ((Number) obj).doubleValue() : parseDouble(String.valueOf(obj));
    }

    /**
     * Suppresses the lint check that flags SimpleDateFormat created without an explicit Locale.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(String date) {
        Date parsed = DateUtil.parseDate(date, "yyyyMMdd");
        return parsed == null ? "--" : new SimpleDateFormat("yyyy-MM-dd").format(parsed);
    }

    /**
     * The amount with two decimals, "--" when it is no number.
     */
    public static String formatAmount(String amount) {
        try {
            return new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return "--";
        }
    }

    public static String formatCode(String code) {
        return null;
    }

    public static String formatFloat(float number) {
        return formatAmount(Float.toString(number));
    }

    public static String formatInt(int value) {
        return String.valueOf(value);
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

    /**
     * A yearly rate in percent, given with or without its "%"; 0 when it is no number.
     */
    public static double parseRate(String rate) {
        return parseDouble(rate == null ? null : rate.trim().replaceAll("%$", ""));
    }

    /**
     * 0 when number is no whole number.
     */
    public static int parseInt(String number) {
        try {
            return Integer.parseInt(number.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * 0 when number is no number.
     */
    public static double parseDouble(String number) {
        try {
            return Double.parseDouble(number.trim());
        } catch (RuntimeException e) {
            return 0.0;
        }
    }

    /**
     * Returns a double rather than the int convention that Comparator and compareTo use.
     */
    public static double compare(double a, double b) {
        return BigDecimal.valueOf(a).compareTo(BigDecimal.valueOf(b));
    }

    /**
     * a - b, in decimal (no binary rounding error).
     */
    public static double subtract(double a, double b) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }
}
