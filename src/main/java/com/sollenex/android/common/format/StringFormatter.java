/*
 * String helpers for display: a numeric check, joining, fixed-place and percent formatting,
 * trailing-zero trimming, and compact formatting that scales numbers by powers of 10000 and adds
 * the matching Chinese unit suffix.
 */
package com.sollenex.android.common.format;

import android.text.TextUtils;

import java.util.Collection;

public class StringFormatter {
    public static boolean isNumeric(String value) {
        // The digit part uses *, so "", "-" and "+" also match. value must be non-null.
        return value.matches("^[-+]?[\\d]*$");
    }

    /**
     * 连接字符串
     *
     * @param list 字符串集合
     * @param sep  字符串连接的分割符
     */
    public static String join(Collection<String> list, String sep) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (String item : list) {
            sb.append(item);
            // The separator goes after every item except the last, found by counting against size.
            // Example: [a, b, c] with "," gives "a,b,c".
            if (i < list.size() - 1) {
                sb.append(sep);
            }
            ++i;
        }
        return sb.toString();
    }

    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    public static String formatFixed(double val, int fixed) {
        // String.format uses the default locale, so the decimal mark can differ between locales.
        return String.format("%." + fixed + "f", val);
    }

    public static String formatCompact(double val) {
        StringBuilder sb = new StringBuilder();

        if (val < 0) {
            sb.append("-");
            val = -val;
        }

        String[] units = {"", "万", "亿", "万亿"};
        int level = 0;

        // Divides by 10000 at most three times and stops at the last unit. Example: 123456789
        // becomes 12345.6789, then 1.23456789, at level 2.
        while (val >= 10000.0 && level < units.length - 1) {
            ++level;
            val /= 10000.0;
        }

        // Rounds to two places and then pads. Example: 1.23456789 rounds to 1.23, giving "1.23亿";
        // 5 gives "5.0", which is padded to "5.00".
        double res = Math.round(val * 100.0) / 100.0;
        String sRes = String.valueOf(res);
        int index = sRes.indexOf('.');
        if (index < 0) {
            index = sRes.length();
            sRes += ".";
        }

        // Pads until at least two characters follow the decimal point.
        while (sRes.length() <= index + 2) {
            sRes += "0";
        }

        sb.append(sRes).append(units[level]);

        return sb.toString();
    }

    public static String formatCompactInteger(double val) {
        StringBuilder sb = new StringBuilder();

        if (val < 0) {
            sb.append("-");
            val = -val;
        }

        String[] units = {"", "万", "亿", "万亿"};
        int level = 0;

        while (val >= 10000.0 && level < units.length - 1) {
            ++level;
            val /= 10000.0;
        }

        // Rounds to two places, and the cast then truncates. So 1.999 becomes 2.0 and prints 2,
        // but 15000 becomes 1.5 and prints "1万".
        double res = Math.round(val * 100.0) / 100.0;

        sb.append((long) res).append(units[level]);

        return sb.toString();
    }

    public static String formatPercent(double val, int llen) {
        // Zero shows as "--". Otherwise the value gets llen places and a percent sign, so 3.14159
        // with 2 gives "3.14%".
        if (val == 0) {
            return "--";
        }

        return String.format("%." + llen + "f%%", val);
    }

    public static String formatSignedPercent(double val, int llen) {
        StringBuilder sb = new StringBuilder();
        // Only positive values get an explicit "+"; negatives get "-" from the format, and zero
        // gets no sign. Example: 1.5 with 2 gives "+1.50%".
        if (val > 0) {
            sb.append("+");
        }

        sb.append("%.").append(llen).append("f%%");

        return String.format(sb.toString(), val);
    }

    public static String trimTrailingZeros(String val) {
        if (!TextUtils.isEmpty(val) && val.indexOf(".") > 0) {
            // Runs only when a '.' appears after the first character. It strips trailing zeros and
            // then a dangling point: "1.500" becomes "1.5" and "2.00" becomes "2". "100" and ".50"
            // are left as they are.
            val = val.replaceAll("0+?$", "");
            val = val.replaceAll("[.]$", "");
        }
        return val;
    }

    public static String formatZeroPercent(double val, int llen) {
        // Works like formatPercent, except that zero becomes a fixed two-place percent instead of
        // "--".
        if (val == 0) {
            return "0.00%";
        }

        return String.format("%." + llen + "f%%", val);
    }

}
