/*
 * Opens SimulationProfitDetailActivity through newIntent for account s1 and symbol SH600000, with
 * canned answers for the profit detail and the transaction list. It waits until both the
 * transaction's ctime text and the stock heading appear. It then checks three things on screen:
 * the heading joins name and symbol in parentheses, the market value shows the server's
 * preformatted string, and a month heading is built from the transaction. Last, it checks that a
 * request carried the account's aid.
 */
package com.sollenex.android.trade;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.Gson;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.trade.model.SimulateAccount;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A simulated account's profit detail for one stock (opened as newIntent builds it): the stock's
 * profit and its transactions under their month.
 */
@RunWith(RobolectricTestRunner.class)
public class SimulationProfitDetailActivityTest {

    /**
     * The numbers arrive as already formatted strings, such as 1,050.00, and the screen is
     * expected to show them unchanged. The one transaction has tid 9, and pos is also 9.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule()
            .answer("/getSimulateProfitDetail", "{\"stock\":{\"symbol\":\"SH600000\",\"name\":\"浦发银行\"},"
                    + "\"market_value\":\"1,050.00\",\"cost_price\":\"10.20\",\"total_income_balance\":\"30.00\"}")
            .answer("/getSimulateTransactions", "{\"transactions\":[{\"tid\":9,\"sname\":\"浦发银行\",\"trade_name\":\"买入\","
                    + "\"biz_type\":\"1\",\"cprice\":\"10.20\",\"camount\":\"100\",\"ctime\":\"2024-03-05\","
                    + "\"ctimestamp\":1709600000000}],\"pos\":\"9\"}");

    @Test
    public void showsTheStocksProfitAndItsTransactionsByMonth() throws Exception {
        SimulateAccount account = new Gson().fromJson("{\"aid\":\"s1\",\"name\":\"moni\"}", SimulateAccount.class);
        SimulationProfitDetailActivity activity = Robolectric.buildActivity(SimulationProfitDetailActivity.class,
                SimulationProfitDetailActivity.newIntent(RuntimeEnvironment.getApplication(), account, "SH600000")).setup().get();
        View root = activity.getWindow().getDecorView();
        // Both texts are awaited because they come from two separate answers that can arrive in
        // either order.
        ApiServerRule.await(() -> ApiServerRule.shows(root, "2024-03-05") && ApiServerRule.shows(root, "浦发银行(SH600000)"));

        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "浦发银行(SH600000)"));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "1,050.00"));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "2024年3月"));
        // The account passed to newIntent must reach the server as aid=s1.
        assertTrue(server.paths.toString(), server.paths.toString().contains("aid=s1"));
    }
}
