/*
 * Checks FeeCalculator's arithmetic against exact doubles with delta 0, so every result must
 * already be rounded.
 */
package com.sollenex.fund.djbasiclib.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The fee split of a buy (net = amount / (1 + rate), fee = the rest) and the quota left. */
public class FeeCalculatorTest {

    @Test
    public void aBuyOf1000At1point5PercentSplitsIntoNetAndFeeToTheCent() {
        // 1000 / 1.015 = 985.2216…, which rounds to two places as 985.22; the fee is then 1000 -
        // 985.22 = 14.78.
        double net = FeeCalculator.divide(1000, 1 + 1.5 / 100, 2);
        assertEquals(985.22, net, 0);
        assertEquals(14.78, FeeCalculator.subtract(1000, net), 0);
        assertEquals(0.3, FeeCalculator.add(0.1, 0.2), 0);
        assertEquals(38000.0, FeeCalculator.remainingLimit(50000, 12000), 0);
    }

    @Test
    public void yearsAreShownWithOneDecimalRoundedHalfUp() {
        // 540 / 360 is exactly 1.5, and 0.25 at one place rounds half up to 0.3.
        assertEquals("1.5", FeeCalculator.formatDecimal(540.0 / 360, 1, 4));
        assertEquals("0.3", FeeCalculator.formatDecimal(0.25, 1, 4));
        assertEquals(3.0, Math.ceil(FeeCalculator.calculate(9, 4, 2)), 0);
    }
}
