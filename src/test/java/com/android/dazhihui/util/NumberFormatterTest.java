/*
 * Pins the text NumberFormatter and StringHelper produce: fixed decimal places, half-up rounding,
 * kept signs, "--" for a zero denominator, "" for a null trim and numeric version comparison.
 */
package com.android.dazhihui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NumberFormatterTest {

    @Test
    public void formatsPricesVolumesDecimalsAndPercentages() {
        // The second argument is the number of decimal places: 1234 with 2 places is 12.34.
        assertEquals("12.34", NumberFormatter.formatPrice(1234, 2));
        // 123456 divided by 10000 is 12.3456, which rounds to 12.35 at 2 places.
        assertEquals("12.35", NumberFormatter.formatVolume(123456, 10000, 2));
        assertEquals("3.142", NumberFormatter.formatDecimal(3.14159, 3));
        assertEquals("33.33%", NumberFormatter.formatPercent(1, 3));
        assertEquals("12.3", StringHelper.trimValue("  12.3\n"));
    }

    @Test
    public void roundsHalfUpAndKeepsTheSignOfNegativeValues() {
        // The double 2.675 lies just below 2.675, so binary rounding would give 2.67; getting 2.68
        // shows rounding works on the decimal value.
        assertEquals("2.68", NumberFormatter.formatDecimal(2.675, 2));
        assertEquals("-0.05", NumberFormatter.formatPrice(-5, 2));
        // -2/3 is -66.666…%, which rounds away from zero to -66.67%.
        assertEquals("-66.67%", NumberFormatter.formatPercent(-2, 3));
    }

    @Test
    public void aPercentageOfNothingAndATrimOfNullAreEmptyMarks() {
        assertEquals("--", NumberFormatter.formatPercent(5, 0));
        assertEquals("", StringHelper.trimValue(null));
    }

    @Test
    public void comparesVersionsPartByPartAsNumbers() {
        // Parts compare as numbers, so 10 beats 9 though "10" sorts before "9" as text.
        assertTrue(NumberFormatter.compareVersion("1.10.0", "1.9.9") > 0);
        assertTrue(NumberFormatter.compareVersion("2.0", "2.0.1") < 0);
        // A missing part counts as 0, so 3.1 equals 3.1.0 and 2.0 is below 2.0.1.
        assertEquals(0, NumberFormatter.compareVersion("3.1", "3.1.0"));
    }
}
