package com.sollenex.gear.util;

/**
 * Number texts of the server answers: whether a text is a number, and its value.
 */
public final class NumberParser {

    private NumberParser() {
    }

    /** True for a text that reads as a finite decimal number, e.g. "12", "-0.5", "1e3". */
    public static boolean isValidNumber(String value) {
        if (value == null || value.trim().isEmpty()) {
            return false;
        }
        try {
            double d = Double.parseDouble(value.trim());
            return !Double.isNaN(d) && !Double.isInfinite(d);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The value of the text, or 0 when it is no number. */
    public static double parseDouble(String value) {
        return isValidNumber(value) ? Double.parseDouble(value.trim()) : 0d;
    }
}
