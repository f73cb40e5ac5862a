/*
 * Hosts TradeFragment as a child of TradeAccountHoldingsTest.Host inside a themed
 * FragmentActivity, then calls TradeAccountSync.syncBroker for GLZQ. The rule answers
 * fetchBoundAccounts with one fully bound account, 88001. The case waits for the already shown
 * page to show "长江证券(88001)", the trader name followed by the real account id. After each case the
 * broker's accounts are replaced with an empty list.
 */
package com.sollenex.android.trade.fragment;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.rensara.framework.AppContext;
import com.sollenex.android.R;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.trade.TradeAccountSync;
import com.sollenex.android.trade.TradeUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The accounts the settings sync fetches after a sign-in reach the 沪深 page that is already shown. */
@RunWith(RobolectricTestRunner.class)
public class TradeAccountArrivalTest {

    /**
     * The answer names the broker, tid GLZQ with trader name 长江证券, and has one bound_full account
     * and an empty bound_semi.
     */
    @Rule
    public ApiServerRule server = new ApiServerRule().answer("/fetchBoundAccounts",
            "{\"securities\":{\"tid\":\"GLZQ\",\"trader_name\":\"长江证券\"},\"bound_full\":[{\"aid\":\"88001\",\"real_account_id\":\"88001\"}],\"bound_semi\":[]}");

    @After
    public void forget() {
        // Empties the stored GLZQ accounts, so the synced one does not reach other cases.
        TradeUtils.replaceAccounts(new java.util.ArrayList<>(), "GLZQ");
    }

    @Test
    public void theShownPageListsTheSyncedAccount() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // The page without accounts shows the new-account entrance, which takes the app's theme.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup(), which creates the activity and its views.
        controller.get().setTheme(R.style.SNB_Theme);
        FragmentActivity activity = controller.setup().get();
        TradeAccountHoldingsTest.Host host = new TradeAccountHoldingsTest.Host();
        // commitNow makes the host's view exist before the child transaction below uses its id.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        TradeFragment page = TradeFragment.newInstance(null);
        // The page is added into the host's own view through the host's child fragment manager.
        host.getChildFragmentManager().beginTransaction().add(host.getView().getId(), page).commitNow();

        // The sync starts only after the page is on screen, so the account has to reach a page
        // that is already shown.
        TradeAccountSync.syncBroker("GLZQ");
        ApiServerRule.await(() -> ApiServerRule.shows(page.getView(), "长江证券(88001)"));

        assertTrue(ApiServerRule.texts(page.getView()), ApiServerRule.shows(page.getView(), "长江证券(88001)"));
    }
}
