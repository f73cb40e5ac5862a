package com.sollenex.fund.commonlib.model.trade;

import static org.junit.Assert.assertEquals;

import com.sollenex.fund.djbasiclib.json.GsonHolder;

import org.junit.Test;

/**
 * Answers the sale pages read: the redemption estimate's rule lines go into the explain dialog as a
 * list, and the group trade info's risk level is the number the order's risk check compares.
 */
public class TradeAnswersParseTest {

    @Test
    public void saleEstimateRuleLinesAreAList() {
        SaleCalculateTip tip = GsonHolder.getGson().fromJson(
                "{\"title\":\"预估赎回金额\",\"desc\":[\"按最新净值估算\",\"以实际确认为准\"]}", SaleCalculateTip.class);

        assertEquals("预估赎回金额", tip.getTitle());
        assertEquals(2, tip.getDesc().size());
        assertEquals("以实际确认为准", tip.getDesc().get(1));
    }

    @Test
    public void groupTradeRiskLevelIsANumber() {
        GroupTradeInfo info = GsonHolder.getGson().fromJson("{\"risk_level\":4}", GroupTradeInfo.class);

        assertEquals(4, info.getRiskLevel());
    }
}
