/*
 * Checks the text formats of numbers on the quote screens: large amounts in units of 万 and 亿,
 * counts, percentages with and without a sign, grouped amounts, and joined lists.
 */
package com.sollenex.android.base.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/**
 * The number texts of the quote screens.
 */
public class NumberFormatUtilTest {

    @Test
    public void largeNumbersAreShownIn10kUnits() {
        // Below 10000 a number is shown with two decimals and no unit. 10000 becomes "1.00万",
        // 123456789 becomes "1.23亿", and -2.5e12 becomes "-2.50万亿" with its sign kept.
        assertEquals("9999.00", NumberFormatUtil.formatLargeNumber(9999));
        assertEquals("1.00万", NumberFormatUtil.formatLargeNumber(10_000));
        assertEquals("1.23亿", NumberFormatUtil.formatLargeNumber(123_456_789));
        assertEquals("-2.50万亿", NumberFormatUtil.formatLargeNumber(-2.5e12));
        // Formats with one decimal, so 12.34 shows as "12.3".
        assertEquals("12.3", NumberFormatUtil.format(12.34, 1, false));
        // 9999.9 shows as "9999" with no decimals and no 万 unit. 15000 shows as "1.5万" with one
        // decimal.
        assertEquals("9999", NumberFormatUtil.formatCount(9999.9));
        assertEquals("1.5万", NumberFormatUtil.formatCount(15_000));
        assertEquals("1200", NumberFormatUtil.formatHolderNumber(1200, false));
    }

    @Test
    public void percentsAndSigns() {
        // 12.345 is shown to two decimals as "12.35%".
        assertEquals("12.35%", NumberFormatUtil.formatPercent(12.345, 2));
        // A positive value gets an explicit "+". Zero from toPercentString shows as "0.00%".
        assertEquals("+1.50%", NumberFormatUtil.formatSignedPercent(1.5, 2));
        assertEquals("-1.50%", NumberFormatUtil.formatSignedPercent(-1.5, 2));
        assertEquals("0.00%", NumberFormatUtil.toPercentString(0));
    }

    @Test
    public void amountsAndJoins() {
        // Groups thousands with commas and keeps two decimals.
        assertEquals("1,234,567.80", NumberFormatUtil.formatAmount(1234567.8));
        assertEquals("SH600000,SZ000001", NumberFormatUtil.join(Arrays.asList("SH600000", "SZ000001"), ","));
        // Both an empty list and null give an empty string, not an exception.
        assertEquals("", NumberFormatUtil.join(Collections.emptyList(), ","));
        assertEquals("", NumberFormatUtil.join(null, ","));
    }
}
