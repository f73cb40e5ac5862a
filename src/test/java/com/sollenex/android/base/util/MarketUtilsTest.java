package com.sollenex.android.base.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The market read from a symbol: Shanghai and Shenzhen codes by their digits, letters for the US. */
public class MarketUtilsTest {

    @Test
    public void usSymbolsStartingWithShOrSzAreUsStocks() {
        assertEquals("美股", MarketUtils.getMarketInfo("SHOP").type);
        assertEquals("美股", MarketUtils.getMarketInfo("SZK").type);
        assertEquals("沪A", MarketUtils.getMarketInfo("SH600000").type);
        assertEquals("深A", MarketUtils.getMarketInfo("SZ000001").type);
    }
}
