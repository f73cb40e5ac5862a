package com.sollenex.android.base.util;

import com.sollenex.gear.util.NumberParser;

/**
 * Reads the numbers of order and transfer forms (prices, amounts, balances) out of their texts
 * without throwing: a text that holds no number gives 0.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    public static boolean isValidNumber(String value) {
        return NumberParser.isValidNumber(value);
    }

    public static double parseDouble(String value) {
        return NumberParser.parseDouble(value);
    }

    public static double toDouble(String value) {
        return NumberParser.parseDouble(value);
    }

    /** An amount as shown, with thousands separators ("12,345.60"). */
    public static double parseAmount(String value) {
        return value == null ? 0d : NumberParser.parseDouble(value.replace(",", ""));
    }
}
