/*
 * Signs a user in through AccountSession and registers two simulated accounts with TradeNavigator,
 * then opens SimulateHomeFragment in SingleFragmentActivity. Clicking the broker name must open a
 * dialog listing both account names. Clicking the second name's row must load that account's
 * positions from the stubbed server. The page then has to show the holding's name.
 */
package com.sollenex.android.trade.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The paper trade's account chooser lists every simulated account, and a chosen one opens with its holdings. */
@RunWith(RobolectricTestRunner.class)
public class SimulateAccountChooserTest {

    /**
     * Only the positions path for aid s2 gets an answer. It holds one HK market with one stock,
     * 腾讯控股, 100 shares.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/fetchSimulatePositions.json?aid=s2",
            "[{\"market\":\"HK\",\"list\":[{\"name\":\"腾讯控股\",\"symbol\":\"00700\",\"shares\":100}]}]");

    @Test
    public void theSecondAccountIsListedAndOpens() throws Exception {
        // Saves a non-anonymous user with an access token before the page opens.
        AccountSession.getInstance().saveLogonResult(new Gson().fromJson(
                "{\"accessToken\":\"token-1\",\"expiresIn\":30,\"user\":{\"id\":7,\"anonymous\":false}}", LoginResult2.class));
        // The accounts are registered in this order, s1 then s2. The case picks the second one.
        TradeNavigator.setSimulateAccounts(Arrays.asList(
                new Gson().fromJson("{\"aid\":\"s1\",\"name\":\"沪深模拟一号\"}", SimulateAccount.class),
                new Gson().fromJson("{\"aid\":\"s2\",\"name\":\"港美模拟二号\"}", SimulateAccount.class)));
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), SimulateHomeFragment.class)).setup().get();
        // The host's first fragment is the page it was asked to show.
        SimulateHomeFragment page = (SimulateHomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Called by hand, since nothing in this host selects the page.
        page.onBecameSelected();

        page.getView().findViewById(R.id.broker_name).performClick();
        // The latest dialog is taken as the chooser, and its decor view is searched for the names.
        View chooser = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The message dumps the chooser's texts, so a failure shows what it listed instead.
        assertTrue(ApiServerRule.texts(chooser), ApiServerRule.shows(chooser, "沪深模拟一号") && ApiServerRule.shows(chooser, "港美模拟二号"));

        ((View) findText(chooser, "港美模拟二号").getParent()).performClick();
        // Polls until the page shows the holding loaded for s2, before the assertion below.
        ApiServerRule.await(() -> ApiServerRule.shows(page.getView(), "腾讯控股"));
        assertTrue(ApiServerRule.texts(page.getView()), ApiServerRule.shows(page.getView(), "腾讯控股"));
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly;
     * returns null when none matches. String.valueOf turns a null text into "null", so a view with
     * no text never throws here.
     */
    private static View findText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(String.valueOf(((android.widget.TextView) view).getText()))) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
