/*
 * Two cases on SimulateFragment in SingleFragmentActivity, with the server rule answering the
 * positions path. The body has an ALL summary and a CHA market listing one stock. The signed-in
 * case saves a logon and one account, then tells the page it is visible and waits for the stock.
 * It checks the account name, the stock and that the request carried aid=s1. The visitor case
 * saves no logon and checks for the create-account entrance and its label.
 */
package com.sollenex.android.trade.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.trade.TradeNavigator;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.LoginResult2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The older simulated trading page: a signed-in user's account, once the trade tab shows the page,
 * lists its positions from the server; a visitor gets the create-account entrance instead.
 */
@RunWith(RobolectricTestRunner.class)
public class SimulateFragmentTest {

    /**
     * Registered under the bare path, so the first case checks the aid itself in the recorded
     * paths.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/fetchSimulatePositions",
            "[{\"market\":\"ALL\",\"market_value\":1050},{\"market\":\"CHA\",\"list\":[{\"name\":\"浦发银行\","
                    + "\"symbol\":\"SH600000\",\"market_value\":1050,\"current\":10.5,\"shares\":100}]}]");

    /**
     * Builds the host through create, start and resume, and returns its first fragment as the
     * page.
     */
    private SimulateFragment open() {
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), SimulateFragment.class)).setup().get();
        return (SimulateFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void theSelectedAccountListsItsPositions() throws Exception {
        AccountSession.getInstance().saveLogonResult(new Gson().fromJson(
                "{\"accessToken\":\"token-1\",\"expiresIn\":30,\"user\":{\"id\":7,\"anonymous\":false}}", LoginResult2.class));
        TradeNavigator.setSimulateAccounts(Collections.singletonList(
                new Gson().fromJson("{\"aid\":\"s1\",\"name\":\"moni\"}", SimulateAccount.class)));
        SimulateFragment fragment = open();
        // The page is told by hand that it is visible, where the trade tab would do it in the app.
        fragment.onBecomeVisible();
        View root = fragment.getView();
        // Waits until the stock from the server is shown, so the assertions do not race the
        // request.
        ApiServerRule.await(() -> ApiServerRule.shows(root, "浦发银行"));

        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "moni"));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "浦发银行"));
        // server.paths records every requested path. A positions request must have asked for aid
        // s1.
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/fetchSimulatePositions")
                && p.contains("aid=s1")));
    }

    @Test
    public void aVisitorIsOfferedToCreateAnAccount() {
        // No logon result is saved in this case; only the account list is set.
        TradeNavigator.setSimulateAccounts(Collections.singletonList(
                new Gson().fromJson("{\"aid\":\"s1\",\"name\":\"moni\"}", SimulateAccount.class)));
        View root = open().getView();
        // The entrance view must be present in the page's tree.
        assertNotNull(root.findViewById(R.id.trade_simulate_new_account_entrance));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "创建模拟账户"));
    }
}
