/*
 * Parses three holdings of one market from JSON and drives nextOrder, nextProfitLossColumn and
 * updateSortByColumn, reading the order back as the concatenated names. The numbers are chosen so
 * each sort gives a different sequence.
 */
package com.sollenex.android.trade.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/**
 * The holdings of a simulated market are sorted by the column tapped: descending, then ascending,
 * then back to the default order (newest first); the profit/loss column cycles today, holding,
 * accumulated.
 */
public class SimulateMarketPositionTest {

    private static SimulateMarketPosition market() {
        // Default order is newest openTime first: A 3000, C 2000, B 1000, giving ACB.
        return new Gson().fromJson("{\"market\":\"CHA\",\"list\":["
                + "{\"name\":\"A\",\"marketValue\":100,\"current\":9,\"openTime\":3000,\"dayFloatAmount\":5,\"floatAmount\":-1,\"accumAmount\":7},"
                + "{\"name\":\"B\",\"marketValue\":300,\"current\":1,\"openTime\":1000,\"dayFloatAmount\":-2,\"floatAmount\":4,\"accumAmount\":1},"
                + "{\"name\":\"C\",\"marketValue\":200,\"current\":5,\"openTime\":2000,\"dayFloatAmount\":9,\"floatAmount\":2,\"accumAmount\":3}]}",
                SimulateMarketPosition.class);
    }

    private static String names(SimulateMarketPosition p) {
        StringBuilder sb = new StringBuilder();
        for (SimulatePosition position : p.getList()) {
            sb.append(position.getName());
        }
        return sb.toString();
    }

    @Test
    public void tappingAColumnSortsDescendingThenAscendingThenDefault() {
        SimulateMarketPosition p = market();
        assertEquals(SimulateMarket.CHA, p.getMarket());
        p.nextOrder(2);
        assertEquals(2, p.getSortByColumn());
        assertTrue(p.isOrderByDESC());
        // BCA matches marketValue descending: B 300, C 200, A 100.
        assertEquals("BCA", names(p));
        p.nextOrder(2);
        assertFalse(p.isOrderByDESC());
        assertEquals("ACB", names(p));
        p.nextOrder(2);
        assertEquals(0, p.getSortByColumn());
        // On the third tap the column is reset to 0 and newest-first comes back. That gives ACB,
        // which here equals the ascending order.
        assertEquals("ACB", names(p));
        p.nextOrder(3);
        // ACB is also the descending order of current (A 9, C 5, B 1).
        assertEquals("ACB", names(p));
    }

    @Test
    public void profitLossColumnCyclesAndTheSortCanFollowIt() {
        SimulateMarketPosition p = market();
        assertEquals(6, p.getShowProfitLossColumn());
        p.nextOrder(p.getShowProfitLossColumn());
        // Column 6 sorts by dayFloatAmount descending: C 9, A 5, B −2, giving CAB.
        assertEquals("CAB", names(p));
        p.nextProfitLossColumn();
        assertEquals(4, p.getShowProfitLossColumn());
        p.updateSortByColumn(p.getShowProfitLossColumn());
        // After the switch, sorting follows column 4, floatAmount descending: B 4, C 2, A −1,
        // giving BCA.
        assertEquals("BCA", names(p));
        p.nextProfitLossColumn();
        assertEquals(5, p.getShowProfitLossColumn());
        p.nextProfitLossColumn();
        assertEquals(6, p.getShowProfitLossColumn());
    }

    @Test
    public void marketsNameTheirCurrencyAndCoinsBookInTheirQuoteCurrency() {
        assertEquals("$", SimulateMarket.US.currencySymbol());
        assertEquals("港币", SimulateMarket.HK.currencySign());
        // getBitCoin maps a quote currency code to the market that books it.
        assertEquals(SimulateMarket.CHA, SimulateMarket.getBitCoin("CNY"));
        assertEquals(SimulateMarket.HK, SimulateMarket.getBitCoin("HKD"));
        assertEquals(SimulateMarket.US, SimulateMarket.getBitCoin("USD"));
    }
}
