/*
 * Checks that a plan sale sent through the plan order dispatcher opens the plan sale page.
 * Pressing the button with nothing typed must send a sale request that names the fund and the full
 * share. The test uses TradePages with canned answers, waits until the page holds its trade info,
 * then enters the password and reads the recorded body.
 */
package com.sollenex.fund.trade.tradepages.plan;

import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.sollenex.fund.commonlib.manager.order.PlanOrderDispatcher;
import com.sollenex.fund.commonlib.model.trade.PlanOrder;
import com.sollenex.fund.trade.R;
import com.sollenex.fund.trade.tradepages.TradePages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/** A plan sale goes out with the share the page offers last (all of it), after the 7-day check. */
@RunWith(RobolectricTestRunner.class)
public class PlanSalePageTest {
    private TradePages pages;

    @After
    public void stop() throws Exception {
        pages.stop();
    }

    @Test
    public void aSaleGoesOutWithTheLastOfferedShare() throws Exception {
        Map<String, String> answers = new LinkedHashMap<>();
        answers.put("/v4/account/pay-channels/list", "{\"list\":[{\"channel\":\"c\",\"name\":\"Bank\",\"if_usable\":true,"
                + "\"amount\":50000,\"transaction_account_id\":\"ta-1\"}]}");
        // sellRatio offers 50 and 100; the test expects the sale to go out with the last of these,
        // 100.
        answers.put("/plan/order/trade_info", "{\"planName\":\"Steady Plan\",\"riskLevel\":2,\"sellRatio\":[\"50\",\"100\"]}");
        answers.put("/v3/holding/check/7day_limit", "{\"result\":false}");
        answers.put("/provider/session/token", "{\"session_token\":\"tok-1\"}");
        answers.put("/v4/plan/order/sale", "{\"order_id\":\"o-3\",\"fd_code\":\"CSI001\",\"amount\":\"100\"}");
        pages = new TradePages(answers);
        PlanOrder order = new PlanOrder();
        order.action = "024";
        order.code_type = "plan";
        order.fd_code = "CSI001";
        order.accountType = 6;
        // The order names account ta-1, matching the channel in the pay channel answer.
        order.transactionAccountId = "ta-1";
        order.count = -1;
        PlanOrderDispatcher.getInstance().sellPlan(order, pages.controller);
        // Waits for planTradeInfo so the offered shares are loaded before the button is pressed.
        pages.waitFor(() -> pages.controller.getCurrentPage() instanceof PlanSalePage
                && TradePages.field(pages.controller.getCurrentPage(), "planTradeInfo") != null);
        PlanSalePage page = (PlanSalePage) pages.controller.getCurrentPage();

        ((Button) page.rootView.findViewById(R.id.buy)).performClick();
        pages.typePassword();
        pages.waitFor(() -> pages.find("/v4/plan/order/sale") != null);

        String sent = pages.find("/v4/plan/order/sale").getBody().readUtf8();
        // The body is read without URL decoding; the expected share is the 100 from the end of
        // sellRatio.
        assertTrue(sent, sent.contains("CSI001") && sent.contains("100"));
    }
}
