/*
 * Formats numbers for display. It compares dotted version names, rounds doubles, turns scaled
 * integer prices, volumes and ratios into plain decimal strings with BigDecimal, and has other
 * formatting and drawing helpers. The BigDecimal methods use toPlainString, so large or small
 * results never come out in exponent form. In the code shown, the helpers other than
 * compareVersion, formatDecimal, formatPrice, formatVolume and formatPercent return null, 0 or
 * nothing.
 */
package com.android.dazhihui.util;

import android.graphics.Canvas;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberFormatter {
    public static int formatMode;
    public static int precision;
    
    /**
     * Compares dotted version names part by part as numbers: -1, 0 or 1.
     */
    public static int compareVersion(String v1, String v2){
        // The dot is escaped because split takes a regular expression, where a bare dot matches
        // any character.
        String[] a = v1.split("\\."), b = v2.split("\\.");
        // Compares up to the length of the longer name. For example, "1.2" against "1.10" gives
        // parts 2 and 10 at index 1, so the result is -1.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // A part missing from the shorter name counts as 0, so "1.0" equals "1". Surrounding
            // spaces are trimmed, but a part that is not a number throws NumberFormatException.
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }
    
    public static String formatDecimal(double value, int decimalPlaces){
        // Goes through Double.toString so the decimal text is rounded, not the binary value. For
        // example, 2.675 becomes "2.68" with HALF_UP, while new BigDecimal(2.675) holds slightly
        // less and would round to 2.67.
        return new BigDecimal(Double.toString(value)).setScale(decimalPlaces, RoundingMode.HALF_UP).toPlainString();
    }
    
    /**
     * price holds the value times 10^decimalPlaces: (1234, 2) is "12.34".
     */
    public static String formatPrice(int price, int decimalPlaces){
        // A negative scale is allowed too: (5, 2) gives "0.05" and (-1234, 2) gives "-12.34".
        return BigDecimal.valueOf(price, decimalPlaces).toPlainString();
    }
    
    /**
     * volume counted in units of unit (e.g. 10000), rounded to decimalPlaces.
     */
    public static String formatVolume(int volume, int unit, int decimalPlaces){
        // Example: a volume of 123456 with unit 10000 and 2 places is 12.3456, which rounds to
        // "12.35". A unit of 0 throws ArithmeticException.
        return BigDecimal.valueOf(volume).divide(BigDecimal.valueOf(unit), decimalPlaces, RoundingMode.HALF_UP).toPlainString();
    }
    
    public static String formatText(String text){
        return null;
    }
    
    public static void setTextSize(int size){}
    
    public static void drawTextAt(Canvas canvas, String text, int x, int y, int width, int height){}
    
    public static int getColor(int resId){
        return 0;
    }
    
    /**
     * value as a percentage of total with two decimals, "--" without a total.
     */
    public static String formatPercent(int value, int total){
        if (total == 0) {
            return "--";
        }
        // Multiplies as a long, so a value of 30,000,000 times 100 does not overflow an int. For
        // example, 1 of 3 gives 100/3, which rounds HALF_UP to "33.33%".
        return BigDecimal.valueOf(value * 100L).divide(BigDecimal.valueOf(total), 2, RoundingMode.HALF_UP).toPlainString() + "%";
    }
    
    public static int getDiff(int a, int b){
        return 0;
    }
    
    public static long getTimestamp(int param){
        return 0;
    }
    
    public static String formatAmount(int amount, int unit){
        return null;
    }
    
    public static String formatDate(int ordinal, int year){
        return null;
    }
    
    public static String formatTime(int ordinal, int hour){
        return null;
    }
}
