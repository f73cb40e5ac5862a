/*
 * Formats doubles for display with the default-locale NumberFormat and grouping switched on, using
 * digits as the maximum number of fraction places.
 */
package com.sollenex.android.common.format;

import android.text.TextPaint;

import java.text.NumberFormat;

public class NumberFormatUtils {

    private static TextPaint paint = new TextPaint();

    public static String formatDecimal(double number, int digits) {
        return formatNumber(number, true, digits);
    }


    /**
     * 格式化数字显示
     *
     * @param number    原数值
     * @param isMorePre 是否需要保留小数点后 digits 位，如果值为 0.1 最后会被格式化为 0.10 的格式
     * @param digits    最多保留多少位小数点
     * @return result 格式化后的字符串，值为 0 时返回 0.00；整数且 isMorePre 为 false 时不显示小数点
     */
    public static String formatNumber(double number, boolean isMorePre, int digits) {

        // Zero returns a fixed two-place string whatever digits and isMorePre are.
        if (number == 0) {
            return "0.00";
        }

        String result;

        try {
            NumberFormat numberFormat = NumberFormat.getInstance();

            numberFormat.setMaximumFractionDigits(digits);

            // Fractional numbers always get exactly digits places; whole numbers get them only
            // when isMorePre is set. Example with digits 2: 5.0 with false gives "5", 5.0 with
            // true gives "5.00", and 1234.5 gives "1,234.50" in a locale that groups with commas.
            if ((number != (long) number) || isMorePre) {
                numberFormat.setMinimumFractionDigits(digits);
            }

            numberFormat.setGroupingUsed(true);

            result = numberFormat.format(number);
        } catch (Exception e) {
            e.printStackTrace();
            result = isMorePre ? "0.00" : "0";
        }

        return result;
    }

}
