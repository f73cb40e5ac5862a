/*
 * Places a plan buy with a callback through PlanOrderDispatcher, which opens GroupAdjustBuyPage.
 * The test types a total into the plan form's total card, taps next, and reads the bundle handed
 * to the callback. The trade info splits action "022" between F1 at 0.25 and F2 at 0.75, so a 2000
 * total gives F1 500 and F2 1500, and count carries the 2000 total.
 */
package com.sollenex.fund.trade.tradepages.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.Button;

import com.sollenex.fund.commonlib.manager.order.PlanOrderDispatcher;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.trade.PlanOrder;
import com.sollenex.fund.trade.R;
import com.sollenex.fund.trade.tradepages.TradePages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The buy step of a group adjustment opens the group adjust buy page (183), which hands the
 * filled-in order, split over the plan's funds, and its pay channel back to the adjustment.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAdjustBuyPageTest {
    private TradePages pages;

    @After
    public void stop() throws Exception {
        pages.stop();
    }

    @Test
    public void theAdjustBuyComesBackWithItsSplitAndChannel() throws Exception {
        Map<String, String> answers = new LinkedHashMap<>();
        answers.put("/v4/account/pay-channels/list", "{\"list\":[{\"channel\":\"c\",\"name\":\"Bank\",\"if_usable\":true,"
                + "\"if_open\":true,\"amount\":50000,\"transaction_account_id\":\"ta-1\"}]}");
        // The plan limits are 100 to 100000, so 2000 is accepted; the trade_map under "022" gives
        // the split percentages.
        answers.put("/virtual_plan/order/trade_info", "{\"plan_code\":\"GP002\",\"type\":\"3\",\"min\":100,\"max\":100000,"
                + "\"plan_rates\":{\"fee_rate\":1.5,\"real_rate\":0.15},\"trade_map\":{\"022\":[{\"fd_code\":\"F1\","
                + "\"percent\":0.25,\"status\":\"\"},{\"fd_code\":\"F2\",\"percent\":0.75,\"status\":\"\"}]}}");
        // The HB channel list is empty and the protocol flag is false; both requests are answered
        // so the page can finish loading.
        answers.put("/v4/account/hb-pay-channels/list", "{\"items\":[],\"multi_account\":false}");
        answers.put("/plan/order/GP002/protocol", "{\"flag\":false}");
        pages = new TradePages(answers);
        PlanOrder order = new PlanOrder();
        order.action = "022";
        order.code_type = "plan";
        order.fd_code = "GP002";
        order.type = "3";
        order.channel = "c";
        order.accountType = 6;
        order.orderRisk = 2;
        order.hasCheckRisk = true;
        // A one-element array lets the lambda store the callback's bundle; it stays null until the
        // page hands its result back.
        final Bundle[] result = new Bundle[1];
        PlanOrderDispatcher.getInstance().buyPlanWithCallback(order, pages.controller, bundle -> result[0] = bundle);
        // A non-null buyTradeInfo shows the trade info has loaded and the form can take an amount.
        pages.waitFor(() -> pages.controller.getCurrentPage() instanceof GroupAdjustBuyPage
                && TradePages.field(pages.controller.getCurrentPage(), "buyTradeInfo") != null);
        GroupPlanBuyView buyView = (GroupPlanBuyView) TradePages.field(pages.controller.getCurrentPage(), "planFormView");

        // The text goes into the total card's own input, the field the form reads the total from.
        buyView.totalAmountCard.amountInput.setText("2000");
        ((Button) buyView.findViewById(R.id.next)).performClick();
        pages.waitFor(() -> result[0] != null);

        PlanOrder sent = result[0].getParcelable("key_order");
        assertEquals(2000.0, sent.count, 0.001);
        // 0.75 × 2000 = 1500 for F2, found in the JSON trade request the order carries.
        assertTrue(sent.tradeRequest, sent.tradeRequest.contains("\"fd_code\":\"F2\",\"trade_amount\":1500"));
        // The returned channel is "c", the only channel served and the one set on the order.
        assertEquals("c", ((PayChannel.Channel) result[0].getParcelable("key_channel")).channel);
    }
}
