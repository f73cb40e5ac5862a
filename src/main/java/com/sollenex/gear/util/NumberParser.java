package com.sollenex.gear.util;

/**
 * Reads numbers out of server and input texts without throwing.
 */
public final class NumberParser {

    private NumberParser() {
    }

    /** Whether value is a finite decimal number ("12", "-0.5", "1e3"). */
    public static boolean isValidNumber(String value) {
        if (value == null) {
            return false;
        }
        try {
            double d = Double.parseDouble(value.trim());
            return !Double.isNaN(d) && !Double.isInfinite(d);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isNumber(String value) {
        return isValidNumber(value);
    }

    /** The number value holds, or 0 when it holds none. */
    public static double parseDouble(String value) {
        return isValidNumber(value) ? Double.parseDouble(value.trim()) : 0d;
    }
}
