package com.sollenex.fund.djbasiclib.utils;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic for amounts, fees and limits: each value goes through its decimal text
 * (BigDecimal.valueOf), so 0.1 + 0.2 gives 0.3. Divisions round half up to the given scale.
 */
public class FeeCalculator {

    public static double add(double a, double b) {
        return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double subtract(double a, double b) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double multiply(double a, double b) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
    }

    /** a / b rounded half up to scale decimals. */
    public static double divide(double a, double b, int scale) {
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /** The quotient a / b to scale decimals (a row count is its ceiling). */
    public static double calculate(double a, double b, int scale) {
        return divide(a, b, scale);
    }

    /** One of parts equal shares of amount, to scale decimals. */
    public static double divideAmount(double amount, int parts, int scale) {
        return divide(amount, parts, scale);
    }

    /** The amount before a fee: gross / rate (rate = 1 + fee rate), to scale decimals. */
    public static double applyRate(double gross, double rate, int scale) {
        return divide(gross, rate, scale);
    }

    /** value rounded half up to scale decimals. */
    public static double round(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /** What is left of limit after used. */
    public static double remainingLimit(double limit, double used) {
        return subtract(limit, used);
    }

    /** value as text with scale decimals, rounded by roundingMode (a BigDecimal.ROUND_* value). */
    public static String formatDecimal(double value, int scale, int roundingMode) {
        return BigDecimal.valueOf(value).setScale(scale, roundingMode).toPlainString();
    }
}
