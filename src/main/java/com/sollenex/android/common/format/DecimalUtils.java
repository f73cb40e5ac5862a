package com.sollenex.android.common.format;

import com.sollenex.gear.util.NumberParser;

import java.math.BigDecimal;

/**
 * Sums, differences, products and remainders of prices and amounts in decimal arithmetic, so
 * that steps such as 0.1 + 0.2 give 0.3 and not 0.30000000000000004.
 */
public final class DecimalUtils {

    private DecimalUtils() {
    }

    /** The number a text holds, 0 when it holds none. */
    public static double parseDouble(String value) {
        return NumberParser.parseDouble(value);
    }

    public static double add(double a, double b) {
        return new BigDecimal(Double.toString(a)).add(new BigDecimal(Double.toString(b))).doubleValue();
    }

    public static double subtract(double a, double b) {
        return new BigDecimal(Double.toString(a)).subtract(new BigDecimal(Double.toString(b))).doubleValue();
    }

    public static double multiply(double a, double b) {
        return new BigDecimal(Double.toString(a)).multiply(new BigDecimal(Double.toString(b))).doubleValue();
    }

    /** What is left of a after taking whole steps of b (a % b, in decimals). */
    public static double remainder(double a, double b) {
        return new BigDecimal(Double.toString(a)).remainder(new BigDecimal(Double.toString(b))).doubleValue();
    }
}
