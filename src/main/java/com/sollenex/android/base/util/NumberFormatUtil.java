package com.sollenex.android.base.util;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Locale;

/**
 * Number texts of the quote screens: fixed decimals, percentages, amounts with thousands
 * separators, and large numbers in 万/亿/万亿.
 */
public final class NumberFormatUtil {

    private static final double WAN = 1e4;
    private static final double YI = 1e8;
    private static final double WAN_YI = 1e12;

    private NumberFormatUtil() {
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * The items' texts with the separator between them; "" for none.
     */
    public static String join(Collection<?> items, String separator) {
        if (items == null || items.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(item);
        }
        return sb.toString();
    }

    /**
     * E.g. (1.2345, 2) gives "1.23".
     */
    public static String formatDecimal(double value, int digits) {
        return String.format(Locale.CHINA, "%." + Math.max(digits, 0) + "f", value);
    }

    public static String formatNumber(double value, int digits) {
        return formatDecimal(value, digits);
    }

    public static String formatPrice(double value) {
        return formatDecimal(value, 2);
    }

    public static String formatHolderPrice(double value, int digits) {
        return formatDecimal(value, digits);
    }

    /**
     * The value is already in percent: (12.345, 2) gives "12.35%".
     */
    public static String formatPercent(double value, int digits) {
        return formatDecimal(value, digits) + "%";
    }

    public static String formatRatio(double value, int digits) {
        return formatPercent(value, digits);
    }

    /**
     * Positive values get a "+": (1.5, 2) gives "+1.50%".
     */
    public static String formatSignedPercent(double value, int digits) {
        return (value > 0 ? "+" : "") + formatPercent(value, digits);
    }

    public static String formatHolderChange(double value, int digits) {
        return formatSignedPercent(value, digits);
    }

    public static String formatChangeRate(double value) {
        return formatSignedPercent(value, 2);
    }

    public static String toPercentString(double value) {
        return formatSignedPercent(value, 2);
    }

    /**
     * Two decimals with thousands separators: 1234567.8 gives "1,234,567.80".
     */
    public static String formatAmount(double value) {
        return new DecimalFormat("#,##0.00").format(value);
    }

    /**
     * In 万, 亿 or 万亿 from 1e4 on, with two decimals: 123456789 gives "1.23亿".
     */
    public static String formatLargeNumber(double value) {
        return format(value, 2, true);
    }

    public static String formatVolume(double value) {
        return format(value, 2, true);
    }

    public static String formatShareCount(long value) {
        return format(value, 2, true);
    }

    /**
     * withUnit: a large number (counted in 户) is shown in 万/亿.
     */
    public static String formatHolderNumber(long value, boolean withUnit) {
        return withUnit ? format(value, 2, true) : String.valueOf(value);
    }

    /**
     * Counts below 1e4 as whole numbers, larger ones in 万/亿 with one decimal.
     */
    public static String formatCount(double value) {
        if (Math.abs(value) < WAN) {
            return String.valueOf((long) value);
        }
        return format(value, 1, true);
    }

    /**
     * digits decimals; with withUnit values from 1e4 on are divided down to 万, 亿 or 万亿.
     */
    public static String format(double value, int digits, boolean withUnit) {
        if (!withUnit) {
            return formatDecimal(value, digits);
        }
        double abs = Math.abs(value);
        if (abs >= WAN_YI) {
            return formatDecimal(value / WAN_YI, digits) + "万亿";
        } else if (abs >= YI) {
            return formatDecimal(value / YI, digits) + "亿";
        } else if (abs >= WAN) {
            return formatDecimal(value / WAN, digits) + "万";
        }
        return formatDecimal(value, digits);
    }
}
