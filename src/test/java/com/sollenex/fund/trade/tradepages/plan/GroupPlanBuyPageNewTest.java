/*
 * Drives the group plan buy page end to end under Robolectric. Each test builds a map of canned
 * server answers and hands it to TradePages. It then sends a plan order through the plan order
 * dispatcher and waits until the dispatched page has loaded its trade info. After that it types
 * into the page's views, presses next, enters the password through TradePages and reads back the
 * body of the request the page sent. The pages field is set by open and stopped after every test,
 * so each test starts with a fresh set of pages.
 */
package com.sollenex.fund.trade.tradepages.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sollenex.fund.commonlib.manager.order.PlanOrderDispatcher;
import com.sollenex.fund.commonlib.model.trade.PlanOrder;
import com.sollenex.fund.trade.R;
import com.sollenex.fund.trade.tradepages.TradePages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A group plan buy opens the group buy page (140) from the plan order dispatcher, shows the plan's
 * fund split for the typed total, and sends the buy with that split.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupPlanBuyPageNewTest {
    private TradePages pages;

    @After
    public void stop() throws Exception {
        pages.stop();
    }

    /**
     * Builds the answers both tests share, keyed by request path. The holdings argument fills the
     * hb pay channel list: it is empty for the plain buy and carries one held fund for the
     * transform. A LinkedHashMap keeps insertion order, and a later put on the same path replaces
     * the shared answer.
     */
    private Map<String, String> answers(String holdings) {
        Map<String, String> answers = new LinkedHashMap<>();
        answers.put("/v4/account/pay-channels/list", "{\"list\":[{\"channel\":\"c\",\"name\":\"Bank\",\"if_usable\":true,"
                + "\"if_open\":true,\"amount\":50000,\"transaction_account_id\":\"ta-1\"}]}");
        // The trade map splits the plan 0.6 to F1 and 0.4 to F2 under the key "022", the same
        // value open sets as the order's action. min 100 and max 100000 bracket the 1000 typed
        // later.
        answers.put("/virtual_plan/order/trade_info", "{\"plan_code\":\"GP001\",\"plan_name\":\"Balanced Group\",\"type\":\"3\","
                + "\"min\":100,\"max\":100000,\"plan_rates\":{\"fee_rate\":1.5,\"real_rate\":0.15},\"trade_map\":{\"022\":[{\"fd_code\":\"F1\",\"fd_name\":\"Bond A\",\"percent\":0.6,"
                + "\"status\":\"\"},{\"fd_code\":\"F2\",\"fd_name\":\"Stock B\",\"percent\":0.4,\"status\":\"\"}]}}");
        answers.put("/v4/account/hb-pay-channels/list", holdings);
        answers.put("/plan/order/GP001/protocol", "{\"flag\":false}");
        answers.put("/provider/session/token", "{\"session_token\":\"tok-1\"}");
        return answers;
    }

    /**
     * Opens the page the dispatcher picks for a group plan order and returns it once its tradeInfo
     * field is set, so callers work on a form that has already taken in the trade info answer.
     */
    private GroupPlanBuyPageNew open(Map<String, String> answers) throws Exception {
        pages = new TradePages(answers);
        PlanOrder order = new PlanOrder();
        order.action = "022";
        order.code_type = "plan";
        order.fd_code = "GP001";
        order.fd_name = "Balanced Group";
        order.type = "3";
        order.accountType = 6;
        order.orderRisk = 2;
        order.hasCheckRisk = true;
        order.count = -1;
        PlanOrderDispatcher.getInstance().buyPlan(order, pages.controller);
        // Waiting for tradeInfo as well as the page type means the trade info answer has been
        // applied before any view is touched.
        pages.waitFor(() -> pages.controller.getCurrentPage() instanceof GroupPlanBuyPageNew
                && TradePages.field(pages.controller.getCurrentPage(), "tradeInfo") != null);
        return (GroupPlanBuyPageNew) pages.controller.getCurrentPage();
    }

    @Test
    public void aGroupBuyGoesOutSplitOverThePlansFunds() throws Exception {
        Map<String, String> answers = answers("{\"items\":[],\"multi_account\":false}");
        answers.put("/v4/virtual_plan/order/buy", "{\"order_id\":\"o-5\",\"fd_code\":\"GP001\",\"amount\":\"1000\"}");
        GroupPlanBuyView buyView = (GroupPlanBuyView) TradePages.field(open(answers), "planFormView");

        buyView.totalAmountCard.amountInput.setText("1000");
        ((CheckBox) buyView.findViewById(R.id.checkbox)).setChecked(true);
        GroupPlanChangeLayout split = buyView.changeOrderView;
        // Worked split: 1000 × 0.6 gives 600 for F1 and 1000 × 0.4 gives 400 for F2, in trade map
        // order. The 0.001 delta allows for floating point.
        assertEquals(600.0, split.getCurrentArray().get(0).getAmount(), 0.001);
        assertEquals(400.0, split.getCurrentArray().get(1).getAmount(), 0.001);
        Button next = buyView.findViewById(R.id.next);
        assertTrue(next.isEnabled());
        next.performClick();
        pages.typePassword();
        pages.waitFor(() -> pages.find("/v4/virtual_plan/order/buy") != null);

        // URL-decoding turns any percent escapes back into characters, so the quoted JSON fragment
        // can be matched literally. The body is also passed as the assertion message, so a failure
        // shows what went out.
        String sent = URLDecoder.decode(pages.find("/v4/virtual_plan/order/buy").getBody().readUtf8(), "UTF-8");
        assertTrue(sent, sent.contains("GP001") && sent.contains("\"fd_code\":\"F1\",\"trade_amount\":600"));
    }

    @Test
    public void aTransformOfAHeldFundGoesOutWithItsVolume() throws Exception {
        // Here the holdings list one fund, 000216, held with volume 500 on account ta-1, the same
        // account as the bank channel.
        Map<String, String> answers = answers("{\"items\":[{\"transaction_account_id\":\"ta-1\",\"list\":[{\"fd_code\":\"000216\","
                + "\"fd_name\":\"Harbor Gold ETF\",\"volume\":500}]}],\"multi_account\":false}");
        // The convert info allows 10 to 500, and the 200 typed below lies inside that range.
        answers.put("/virtual_plan/order/convert_info", "{\"plan_code\":\"GP001\",\"plan_name\":\"Balanced Group\",\"min\":10,"
                + "\"max\":500,\"convert_percent\":1.0}");
        answers.put("/account", "{\"openTrade\":true,\"setTradePwd\":true,\"risk\":\"3\"}");
        answers.put("/plan/order/trade_info", "{\"riskLevel\":2}");
        answers.put("/risk-appraisal/match", "{\"valid\":true}");
        answers.put("/v4/virtual_plan/order/convert", "{\"order_id\":\"o-6\"}");
        GroupPlanBuyPageNew page = open(answers);
        GroupPlanTransformView transformView = (GroupPlanTransformView) TradePages.field(page, "planListView");
        // The transform view has its own transformInfo field, so the test waits for it separately
        // after open has seen the page's tradeInfo.
        pages.waitFor(() -> TradePages.field(transformView, "transformInfo") != null);

        // Tab 1 switches the page to the transform view before anything is typed into it.
        page.onTabClick(1);
        ((TextView) transformView.findViewById(R.id.input_money)).setText("200");
        ((CheckBox) transformView.findViewById(R.id.checkbox)).setChecked(true);
        assertTrue(transformView.nextButton.isEnabled());
        transformView.nextButton.performClick();
        pages.typePassword();
        pages.waitFor(() -> pages.find("/v4/virtual_plan/order/convert") != null);

        String sent = URLDecoder.decode(pages.find("/v4/virtual_plan/order/convert").getBody().readUtf8(), "UTF-8");
        assertTrue(sent, sent.contains("000216") && sent.contains("GP001") && sent.contains("200.0"));
    }
}
