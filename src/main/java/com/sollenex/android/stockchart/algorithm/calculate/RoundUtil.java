/*
 * Rounds to four decimals, halves away from zero: 1.23456 becomes 1.2346, and −1.23456 becomes
 * −1.2346.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

public class RoundUtil {

    public static double roundTo4Places(double d) {
        if (d >= 0D) {
            return (double)(long)((d * 10000D) + 0.5D) / 10000D;
        }
        else {
            return (double)(long)((d * 10000D) - 0.5D) / 10000D;
        }
    }
}
