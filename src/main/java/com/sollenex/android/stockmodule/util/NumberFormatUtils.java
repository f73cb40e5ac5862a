/*
 * Number helpers for validation, fixed-digit formatting in the default locale, and
 * half-away-from-zero rounding of floats.
 */
package com.sollenex.android.stockmodule.util;

import java.text.NumberFormat;

public class NumberFormatUtils {

    /**
     * Accepts any object whose toString parses as a double, including text such as "NaN"; a null
     * argument throws inside the try and is reported as false.
     */
    public static boolean isNumeric(Object to) {
        try {
            Double.parseDouble(to.toString());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static <T extends java.lang.Number> String formatNumber(T number) {
        return formatNumberWithDigits(number, 2);
    }

    /**
     * Forces exactly digits fraction digits with no grouping separators, so 1234.5 with 2 gives
     * "1234.50"; the decimal separator follows the default locale, and a null number returns null.
     */
    public static <T extends java.lang.Number> String formatNumberWithDigits(T number, int digits) {
        if (number == null) {
            return null;
        }
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(digits);
        formatter.setMinimumFractionDigits(digits);
        formatter.setGroupingUsed(false);

        return formatter.format(number);
    }

    /**
     * Rounds half away from zero at exp decimal places; the sign split is needed because the long
     * cast truncates toward zero: 2.5 with exp 0 becomes 3, and -1.5 becomes (long)(-2.0) = -2.
     */
    public static float roundFloat(float to, int exp) {
        float factor = (float) Math.pow(10, exp);
        if (to >= 0f) {
            return (long)(to*factor + 0.5)/factor;
        } else {
            return (long)(to*factor - 0.5)/factor;
        }
    }

    public static float roundToTwoDecimals(float to) {
        return roundFloat(to, 2);
    }

}
