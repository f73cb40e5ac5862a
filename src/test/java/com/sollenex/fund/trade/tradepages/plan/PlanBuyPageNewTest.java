/*
 * Checks that a plan buy sent through the plan order dispatcher lands on the plan buy page, and
 * that the amount typed there reaches the buy request. Canned answers keyed by path feed
 * TradePages. The test waits until the page has loaded its trade info, types the amount, presses
 * buy, enters the password and reads the recorded request body.
 */
package com.sollenex.fund.trade.tradepages.plan;

import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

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

/** A plan buy typed on the buy tab of the plan buy page goes out with its amount. */
@RunWith(RobolectricTestRunner.class)
public class PlanBuyPageNewTest {
    private TradePages pages;

    @After
    public void stop() throws Exception {
        pages.stop();
    }

    @Test
    public void aBuyGoesOutWithTheTypedAmount() throws Exception {
        Map<String, String> answers = new LinkedHashMap<>();
        answers.put("/v4/account/pay-channels/list", "{\"list\":[{\"channel\":\"c\",\"name\":\"Bank\",\"if_usable\":true,"
                + "\"if_open\":true,\"amount\":50000,\"transaction_account_id\":\"ta-1\"}]}");
        // min 10 and max 100000 bracket the 1000 typed below, and the channel's 50000 covers it.
        answers.put("/plan/order/trade_info", "{\"planName\":\"Steady Plan\",\"riskLevel\":2,\"min\":10,\"max\":100000}");
        answers.put("/v3/holding/check/7day_limit", "{\"result\":false}");
        answers.put("/provider/session/token", "{\"session_token\":\"tok-1\"}");
        answers.put("/v4/plan/order/buy", "{\"order_id\":\"o-4\",\"fd_code\":\"CSI001\",\"amount\":\"1000\"}");
        pages = new TradePages(answers);
        PlanOrder order = new PlanOrder();
        order.action = "022";
        order.code_type = "plan";
        order.fd_code = "CSI001";
        order.accountType = 6;
        order.orderRisk = 2;
        // the plan's confirmation (page 52) and the risk check already passed
        order.hasCheck = true;
        order.hasCheckRisk = true;
        order.count = -1;
        PlanOrderDispatcher.getInstance().buyPlan(order, pages.controller);
        // Waits for loadedTradeInfo as well as the page type, so the form has taken in the trade
        // info answer before input.
        pages.waitFor(() -> pages.controller.getCurrentPage() instanceof PlanBuyPageNew
                && TradePages.field(pages.controller.getCurrentPage(), "loadedTradeInfo") != null);
        // planFormView is read by name through TradePages.field and cast to the direct buy view
        // whose inputs the test drives.
        PlanDirectBuyView buyView = (PlanDirectBuyView) TradePages.field(pages.controller.getCurrentPage(), "planFormView");

        ((EditText) buyView.findViewById(R.id.et_input_money)).setText("1000");
        ((Button) buyView.findViewById(R.id.btn_buy)).performClick();
        pages.typePassword();
        pages.waitFor(() -> pages.find("/v4/plan/order/buy") != null);

        // Unlike the group buy, the body is read as sent without URL decoding. The typed "1000" is
        // expected to appear as 1000.0.
        String sent = pages.find("/v4/plan/order/buy").getBody().readUtf8();
        assertTrue(sent, sent.contains("CSI001") && sent.contains("1000.0"));
    }
}
