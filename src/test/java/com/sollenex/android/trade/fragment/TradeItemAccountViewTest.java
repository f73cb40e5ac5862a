package com.sollenex.android.trade.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.view.TradePositionListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A broker account's page lays out with its pull-to-refresh position list. */
@RunWith(RobolectricTestRunner.class)
public class TradeItemAccountViewTest {

    @Test
    public void aBrokerAccountsPageHasItsPositionList() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // in the app's theme, as its screens are (the header's colours are the theme's)
        controller.get().setTheme(R.style.SNB_Theme);
        FragmentActivity activity = controller.setup().get();
        // The trade tab's page, as the trade home hosts it (inside its parent fragment).
        Fragment home = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(home, "home").commitNow();
        TradeFragment fragment = new TradeFragment();
        // Created only: its own view, which lists the stored accounts, is not needed here.
        home.getChildFragmentManager().beginTransaction().add(fragment, "trade")
                .setMaxLifecycle(fragment, Lifecycle.State.CREATED).commitNow();
        TradeAccount account = new Gson().fromJson("{\"tid\":\"B1\",\"aid\":\"a1\",\"name\":\"broker\",\"tradeBroker\":{\"tid\":\"B1\",\"traderName\":\"示例证券\"}}", TradeAccount.class);

        TradeItemAccountView page = new TradeItemAccountView(fragment, account);

        assertTrue(page.findViewById(R.id.list) instanceof TradePositionListView);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ApiServerRule.texts(page), ApiServerRule.shows(page, "示例证券"));
    }
}
