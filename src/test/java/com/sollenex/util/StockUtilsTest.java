/*
 * Pins StockUtils' static helpers against fixed inputs: market checks on numeric security types,
 * price formatting whose decimals follow the tick size, number and amount formatting, and tick
 * lookup in a variable tick table. Each assertion pairs one input with the string or value it must
 * produce.
 */
package com.sollenex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StockUtilsTest {

    @Test
    public void typeRangesGiveTheMarket() {
        // Type codes 0 and 7 count as US, 11 and 82 as CN, and 30 as HK, but 40 does not.
        assertTrue(StockUtils.isUsMarket(0));
        assertTrue(StockUtils.isUsMarket(7));
        assertTrue(StockUtils.isCnMarket(11));
        assertTrue(StockUtils.isCnMarket(82));
        assertTrue(StockUtils.isHkMarket(30));
        assertFalse(StockUtils.isHkMarket(40));
        assertEquals("cn", StockUtils.getMarket(82));
        assertEquals("HK", StockUtils.getMarketType(32));
        // A type outside the known ranges, here 45, gives an empty market string.
        assertEquals("", StockUtils.getMarket(45));
        assertEquals(StockUtils.FINANCE_US, StockUtils.toFinanceType(3));
        assertTrue(StockUtils.isOption(7));
        // isCnStock holds for 11 and 82 but not for 12.
        assertTrue(StockUtils.isCnStock(11) && StockUtils.isCnStock(82) && !StockUtils.isCnStock(12));
    }

    @Test
    public void pricesTakeTheDecimalsOfTheTickSize() {
        // A tick of 0.01 has two decimals, so 12.345 prints as 12.35; a tick of 0.001 keeps three
        // decimals and 1.0 keeps none.
        assertEquals("12.35", StockUtils.formatPrice(0.01, 12.345));
        assertEquals("12.345", StockUtils.formatPrice(0.001, 12.345));
        assertEquals("12", StockUtils.formatPrice(1.0, 12.345));
        // A tick of 0 falls back to two decimals.
        assertEquals("12.35", StockUtils.formatPrice(0, 12.345));
        // A zero price and a null price both show "--" instead of a number.
        assertEquals("--", StockUtils.formatPrice(0.01, 0.0));
        assertEquals("--", StockUtils.formatPrice(0.01, (Double) null));
    }

    @Test
    public void numbersTakeScaleSignAndTrailingZerosAsAsked() {
        // With the sign flag, a positive value gets a "+" and 0.0 gets no sign; trailing zeros are
        // kept to the two places asked for.
        assertEquals("+1.20", StockUtils.formatNumber(1.2, 2, true, true));
        assertEquals("-1.20", StockUtils.formatNumber(-1.2, 2, true, true));
        assertEquals("0.00", StockUtils.formatNumber(0.0, 2, true, true));
        // With trailing zeros dropped, 1.5 asked to four places prints as "1.5".
        assertEquals("1.5", StockUtils.formatNumber(1.5, 4, false, false));
        assertEquals("100", StockUtils.formatNumber(100.0));
        // 123000000 / 10^8 = 1.23 in 亿, and 50000 / 10^4 = 5.00 in 万, each to two places.
        assertEquals("1.23亿", StockUtils.formatAmount(123000000, 2));
        assertEquals("5.00万", StockUtils.formatAmount(50000, 2));
    }

    @Test
    public void variableTickTableGivesTheTickOfThePriceBand() {
        // Each band is written "lowest price:tick" and bands are split by ';'. Here 0.2 falls in
        // the band from 0 and gets 0.001, 0.3 falls in the band from 0.25 and gets 0.005, and 7 is
        // above 0.5 so it gets 0.01 rather than the default passed in.
        String table = "0:0.001;0.25:0.005;0.5:0.01";
        assertEquals(0.001, StockUtils.getTickSize(table, 0.01, 0.2), 1e-9);
        assertEquals(0.005, StockUtils.getTickSize(table, 0.01, 0.3), 1e-9);
        assertEquals(0.01, StockUtils.getTickSize(table, 0.02, 7), 1e-9);
        // An empty table, or one that does not parse such as "x:y", returns the default tick of
        // 0.02.
        assertEquals(0.02, StockUtils.getTickSize("", 0.02, 7), 1e-9);
        assertEquals(0.02, StockUtils.getTickSize("x:y", 0.02, 7), 1e-9);
    }
}
