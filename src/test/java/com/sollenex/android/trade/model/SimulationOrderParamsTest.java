/*
 * order() fills the fields every action shares. Each test adds the fields for one action and reads
 * getMapParams, a map of strings. Whole numbers set as amounts come back with ".0", while the long
 * tid does not. The action maps to a type code: BUY 1, SELL 2, split 8, join 9.
 * parseServerOrderType maps a saved record's code back to the form it is edited in.
 */
package com.sollenex.android.trade.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Map;

/**
 * A simulated order is sent as the fields of a simulated transaction: which fields go out depends
 * on the action, and a fee given as an amount or as a rate goes under its own key.
 */
public class SimulationOrderParamsTest {

    private static SimulationOrderParamsObj order(String action) {
        SimulationOrderParamsObj order = new SimulationOrderParamsObj();
        order.setAction(action);
        order.setAid("A1");
        order.setSymbol("SH600000");
        order.setDate("2020-3-5");
        return order;
    }

    @Test
    public void buyCarriesPriceSharesAndFeesByType() {
        SimulationOrderParamsObj order = order("BUY");
        order.setOrderPrice("10.5");
        order.setOrderAmount(200);
        // Commission type 1 sends its value as an amount under "commission". Tax type 2 sends its
        // value as a rate under "taxRate", and in each case the other key is left out.
        order.setOrderCommissionType(1);
        order.setOrderCommissionValue(5);
        order.setOrderTaxType(2);
        order.setOrderTaxValue(1);

        Map<String, String> params = order.getMapParams();
        assertEquals("1", params.get("type"));
        assertEquals("10.5", params.get("price"));
        // The int 200 comes back as "200.0", so the amount goes through a double.
        assertEquals("200.0", params.get("shares"));
        assertEquals("5.0", params.get("commission"));
        assertFalse(params.containsKey("commissionRat"));
        assertEquals("1.0", params.get("taxRate"));
        assertFalse(params.containsKey("tax"));
        assertEquals("A1", params.get("aid"));
        // With no remark, "comment" is still sent, as an empty string.
        assertEquals("", params.get("comment"));
        // A tid is sent only once setTid has been called.
        assertFalse("a new order has no tid", params.containsKey("tid"));
    }

    @Test
    public void editedSellKeepsItsTid() {
        SimulationOrderParamsObj order = order("SELL");
        order.setTid(77L);
        order.setRemark("note");
        Map<String, String> params = order.getMapParams();
        assertEquals("2", params.get("type"));
        // The tid is a long, so it comes out as "77" with no decimal part.
        assertEquals("77", params.get("tid"));
        assertEquals("note", params.get("comment"));
    }

    @Test
    public void bonusSendsPerTenSharesAndNoPrice() {
        SimulationOrderParamsObj order = order("BONUS");
        order.setTenStocksSharesIncrease(3);
        order.setTenStocksSharesPresented(2);
        order.setTenStocksBonusDividend(1.5);
        order.setBonusTaxType(1);
        // For a bonus, tax type 1 sends the value under "tax", and the per-ten-share numbers go
        // out in place of a price.
        order.setBonusTaxValue(0.3);
        Map<String, String> params = order.getMapParams();
        assertEquals("3.0", params.get("unitIncreaseShares"));
        assertEquals("2.0", params.get("unitShares"));
        assertEquals("1.5", params.get("unitDividend"));
        assertEquals("0.3", params.get("tax"));
        assertFalse(params.containsKey("price"));
    }

    @Test
    public void splitAndJoinAreTellApartByType() {
        SimulationOrderParamsObj split = order("JOIN_SPLIT_SHARES");
        split.setJoinSplitType(1);
        split.setJoinSplitSharesCount(2);
        // joinSplitType 1 sends type 8 with unitShares. Type 2 below sends 9.
        assertEquals("8", split.getMapParams().get("type"));
        assertEquals("2.0", split.getMapParams().get("unitShares"));

        SimulationOrderParamsObj join = order("JOIN_SPLIT_SHARES");
        join.setJoinSplitType(2);
        assertEquals("9", join.getMapParams().get("type"));
    }

    @Test
    public void savedRecordTypeGivesTheFormToEditIn() {
        assertEquals("BUY", SimulationOrderParamsObj.parseServerOrderType(1));
        assertEquals("SELL", SimulationOrderParamsObj.parseServerOrderType(2));
        assertEquals("JOIN_SPLIT_SHARES", SimulationOrderParamsObj.parseServerOrderType(8));
        assertEquals("JOIN_SPLIT_SHARES", SimulationOrderParamsObj.parseServerOrderType(9));
        assertEquals("BONUS", SimulationOrderParamsObj.parseServerOrderType(3));
        // Codes 3 and 5 both open the bonus form.
        assertTrue(SimulationOrderParamsObj.parseServerOrderType(5).equals("BONUS"));
    }
}
