/*
 * Checks the group plan allocation directly on its views, with no server answers. The TradePages
 * harness built in start supplies only the activity the views are created in. split parses buy
 * elements into a TradeMapBean under "022", builds a GroupPlanChangeLayout with type "3", sets the
 * total and returns each element's amount in list order. The last test feeds typed totals to a
 * TotalAmountCard and records each validity callback.
 */
package com.sollenex.fund.trade.tradepages.plan;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.sollenex.fund.commonlib.model.trade.GroupTradeInfo;
import com.sollenex.fund.trade.tradepages.TradePages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The rules a group plan buy's allocation rests on: the total is split by percent with the last
 * fund taking what rounding leaves, a suspended fund takes no share, and the total card accepts
 * only totals from the plan minimum up to the lower of the plan maximum and the channel limit.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupPlanAllocationTest {
    private TradePages pages;

    @Before
    public void start() throws Exception {
        // the fund window that the plan views inflate in
        pages = new TradePages(new LinkedHashMap<>());
    }

    @After
    public void stop() throws Exception {
        pages.stop();
    }

    private List<Double> split(String buyElements, double total) {
        // The elements are wrapped in an object keyed "022", the buy action under which the layout
        // reads them.
        GroupTradeInfo.TradeMapBean map = new Gson().fromJson("{\"022\":" + buyElements + "}", GroupTradeInfo.TradeMapBean.class);
        GroupPlanChangeLayout layout = new GroupPlanChangeLayout(pages.activity, map, "3");
        layout.setTotalAmount(total);
        List<Double> amounts = new ArrayList<>();
        for (GroupTradeInfo.TradeMapBean.TradeElement element : layout.getCurrentArray()) {
            amounts.add(element.getAmount());
        }
        return amounts;
    }

    @Test
    public void theLastFundTakesWhatRoundingLeaves() {
        // 0.3333 × 100 = 33.33 for F1 and for F2; F3 gets 100 − 66.66 = 33.34 and not 0.3334 ×
        // 100, which shows the last fund takes the remainder.
        List<Double> amounts = split("[{\"fd_code\":\"F1\",\"percent\":0.3333,\"status\":\"\"},"
                + "{\"fd_code\":\"F2\",\"percent\":0.3333,\"status\":\"\"},{\"fd_code\":\"F3\",\"percent\":0.3334,\"status\":\"\"}]", 100);
        assertEquals(33.33, amounts.get(0), 1e-9);
        assertEquals(33.33, amounts.get(1), 1e-9);
        assertEquals(33.34, amounts.get(2), 1e-9);
    }

    @Test
    public void aSuspendedFundTakesNoShare() {
        // F2's status "2" gives it nothing, and F1 takes the whole 1000 although its percent is
        // 0.5.
        List<Double> amounts = split("[{\"fd_code\":\"F1\",\"percent\":0.5,\"status\":\"\"},"
                + "{\"fd_code\":\"F2\",\"percent\":0.2,\"status\":\"2\"}]", 1000);
        assertEquals(1000.0, amounts.get(0), 1e-9);
        assertEquals(0.0, amounts.get(1), 1e-9);
    }

    @Test
    public void aSuspendedFundWithTheSamePercentAsAnActiveOneTakesNoShare() {
        // With equal percents, only status can tell the funds apart, so the zero must come from
        // the status and not from matching on percent.
        List<Double> amounts = split("[{\"fd_code\":\"F1\",\"percent\":0.5,\"status\":\"\"},"
                + "{\"fd_code\":\"F2\",\"percent\":0.5,\"status\":\"2\"}]", 1000);
        assertEquals(1000.0, amounts.get(0), 1e-9);
        assertEquals(0.0, amounts.get(1), 1e-9);
    }

    @Test
    public void theTotalMustLieBetweenTheMinimumAndTheChannelLimit() {
        TotalAmountCard card = new TotalAmountCard(pages.activity);
        // Each valid or invalid callback is appended in order; the other callbacks are ignored.
        final List<Boolean> validity = new ArrayList<>();
        card.setCallback(new TotalAmountCard.AmountCallback() {
            public void onAmountChanged(double amount) { }
            public void onAmountInvalid() { validity.add(false); }
            public void onAmountValid() { validity.add(true); }
            public void onAmountCleared() { }
            public void onAllocationClick() { }
            public void onManagerPercentClick() { }
            public void onAmountSelected(double amount) { }
        });
        // A minimum of 100 and upper figures of 10000 and 5000 cap the total at 5000. So 50 is too
        // small, 6000 is too large and 3000 is valid.
        card.setAmountRange(100, 10000, 5000);
        // The channel is set before any total is typed.
        card.setChannel("c");
        for (String total : new String[]{"50", "6000", "3000"}) {
            card.amountInput.setText(total);
        }
        // Exactly one validity callback is expected per typed total, in the order typed.
        assertEquals("[false, false, true]", validity.toString());
    }
}
