/*
 * Opens the adjustment show page (182) for plan GP003 through RouteManager, with the last-detail
 * and account requests answered. It then checks the title, the remark and the list sizes, taps
 * confirm and waits for GroupPlanAdjustPage. The detail holds three trading elements: two with
 * action "022" and one with "024". The buy list therefore holds two rows and the sale list one.
 */
package com.sollenex.fund.trade.tradepages.plan;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.trade.R;
import com.sollenex.fund.trade.tradepages.TradePages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The adjustment show page (182) shows the plan's latest adjustment split into its buy, sale and
 * rebalance lists, and its confirm button starts the adjustment (page 181 for an AIP plan).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupPlanAdjustShowPageTest {
    private TradePages pages;

    @After
    public void stop() throws Exception {
        pages.stop();
    }

    @Test
    public void theLatestAdjustmentShowsAndStartsTheAdjustment() throws Exception {
        Map<String, String> answers = new LinkedHashMap<>();
        answers.put("/plan/GP003/last_detail", "{\"plan_code\":\"GP003\",\"plan_name\":\"Growth Group\",\"plan_type\":2,"
                + "\"owner\":\"Ann\",\"buy_status\":1,\"sell_status\":1,\"info\":{\"trade_date\":1700000000000,"
                + "\"buy_amount\":1000,\"remark\":\"More bonds\",\"trading_elements\":[{\"action\":\"022\",\"fd_code\":\"F1\","
                + "\"fd_name\":\"Bond A\",\"portion\":0.3,\"money\":300},{\"action\":\"024\",\"fd_code\":\"F2\",\"fd_name\":\"Stock B\",\"portion\":0.2},"
                + "{\"action\":\"022\",\"fd_code\":\"F3\",\"fd_name\":\"Bond C\",\"portion\":0.7,\"money\":700}]}}");
        // The account answer reports trading open, a trade password set and a risk level of "3".
        answers.put("/account", "{\"openTrade\":true,\"setTradePwd\":true,\"risk\":\"3\"}");
        pages = new TradePages(answers);
        Bundle args = new Bundle();
        args.putString("key_code", "GP003");
        RouteManager.getInstance().openPage(pages.controller, 182, args);
        // A non-null planData shows the detail answer has been parsed into the page.
        pages.waitFor(() -> pages.controller.getCurrentPage() instanceof GroupPlanAdjustShowPage
                && TradePages.field(pages.controller.getCurrentPage(), "planData") != null);
        GroupPlanAdjustShowPage page = (GroupPlanAdjustShowPage) pages.controller.getCurrentPage();

        assertEquals("Growth Group", ((TextView) page.getView().findViewById(R.id.tv_title)).getText().toString());
        assertEquals("More bonds", ((TextView) page.getView().findViewById(R.id.tv_desc)).getText().toString());
        // The two "022" elements (F1 and F3) fill the buy list; the single "024" element (F2)
        // fills the sale list.
        assertEquals(2, ((ListView) page.getView().findViewById(R.id.lv_buy)).getAdapter().getCount());
        assertEquals(1, ((ListView) page.getView().findViewById(R.id.lv_sale)).getAdapter().getCount());
        // The page's confirm button starts the adjustment.
        page.getView().findViewById(R.id.btn_confirm).performClick();
        // waitFor fails the test if the adjust page never becomes current, so this wait is the
        // assertion for the confirm step.
        pages.waitFor(() -> pages.controller.getCurrentPage() instanceof GroupPlanAdjustPage);
    }
}
