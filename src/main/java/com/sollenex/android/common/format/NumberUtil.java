package com.sollenex.android.common.format;

/**
 * Number helpers for chart drawing.
 */
public final class NumberUtil {

    private NumberUtil() {
    }

    /**
     * Distance of value above base, e.g. a chart value above the range's minimum.
     */
    public static double normalize(double value, double base) {
        return value - base;
    }
}
