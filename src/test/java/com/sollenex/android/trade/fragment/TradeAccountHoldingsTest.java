/*
 * Builds a TradeFragment inside a host fragment, lets a stub API server answer the fund and
 * position requests with fixed JSON, and checks that the asset total, the day's rate and both
 * holding names appear in the page's text. The account is saved before the page is built and
 * deleted after each test.
 */
package com.sollenex.android.trade.fragment;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.model.TradeAccount;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The 沪深 page of a bound broker account shows the assets and the holdings its answers give. */
@RunWith(RobolectricTestRunner.class)
public class TradeAccountHoldingsTest {

    /** The trade tab's page sits in a parent fragment, as the trade home hosts it. */
    public static class Host extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout layout = new FrameLayout(getContext());
            layout.setId(View.generateViewId());
            return layout;
        }
    }

    /**
     * The two answers are numbers the page has to format. asset_balance 100000.0 is expected as
     * "10.00万" (100000 / 10000 = 10.00), and day_income_rate 0.0123 as "+1.23%".
     */
    @Rule
    public ApiServerRule server = new ApiServerRule()
            .answer("/fetchFundInfo", "[{\"asset_balance\":100000.0,\"market_value\":20000.0,\"enable_balance\":80000.0,\"fetch_balance\":79000.0}]")
            .answer("/fetchPositions", "{\"result_code\":\"60000\",\"result_data\":{\"stocks\":[{\"symbol\":\"SH600000\",\"sname\":\"浦发银行\"},"
                    + "{\"symbol\":\"SZ000001\",\"sname\":\"平安银行\"}],\"day_income_balance\":120.5,\"day_income_rate\":0.0123}}");

    /**
     * The same instance is saved in the test and deleted in forget(), so the delete matches what
     * was stored.
     */
    private final TradeAccount account = new Gson().fromJson(
            "{\"tid\":\"B1\",\"aid\":\"a1\",\"tradeBroker\":{\"tid\":\"B1\",\"traderName\":\"示例证券\"}}", TradeAccount.class);

    @After
    public void forget() {
        TradeUtils.deleteAccount(account);
    }

    @Test
    public void theAssetsAndBothHoldingsShow() throws Exception {
        TradeUtils.saveAccount(account);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // in the app's theme, as its screens are (the header's colours are the theme's)
        controller.get().setTheme(com.sollenex.android.R.style.SNB_Theme);
        // setup() runs the activity through create, start and resume, so the theme set on the
        // unstarted activity above is in place before any view is inflated.
        FragmentActivity activity = controller.setup().get();
        Host host = new Host();
        // commitNow adds the host at once, so host.getView() below is not null when it is read.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        TradeFragment page = TradeFragment.newInstance(null);
        host.getChildFragmentManager().beginTransaction().add(host.getView().getId(), page).commitNow();

        // Called directly so the page acts as if its tab had been selected, before waiting for the
        // two answers.
        page.onBecameSelected();
        // the assets and the holdings come in two answers
        ApiServerRule.await(() -> ApiServerRule.shows(page.getView(), "平安银行") && ApiServerRule.shows(page.getView(), "10.00万"));

        String texts = ApiServerRule.texts(page.getView());
        // The whole text dump is the failure message, so a failing run shows everything the page
        // displayed.
        assertTrue(texts, texts.contains("[10.00万]") && texts.contains("+1.23%") && texts.contains("[浦发银行]") && texts.contains("[平安银行]"));
    }
}
