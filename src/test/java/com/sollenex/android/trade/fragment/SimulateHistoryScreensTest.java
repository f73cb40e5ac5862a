/*
 * Opens a simulated account's history screens in SingleFragmentActivity, with a MockWebServer
 * handed to QuoteCenterListScreensTest.serve and a map of path to body. The first case opens
 * TradeHistoryFragment with the transaction tab, the account and the long-click flag. It waits for
 * a group, expands it and long-presses its first child, then expects the press taken and a new
 * MaterialDialog. The second case opens SimulatePositionHistoryFragment and holds the server's
 * answers on a latch. The screen is destroyed before the answers are let through and the main
 * looper is run. The case then passes if nothing fails once the late answer arrives.
 */
package com.sollenex.android.trade.fragment;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.stockmodule.quotecenter.activity.QuoteCenterListScreensTest;
import com.sollenex.android.trade.model.SimulateAccount;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A simulated account's history screens, opened as its page opens them: holding a transaction
 * opens its menu and takes the press, and the cleared positions that come after the screen is
 * left touch it no more.
 */
@RunWith(RobolectricTestRunner.class)
public class SimulateHistoryScreensTest {

    /**
     * Each case gets its own server; stop() clears the app's base URL and shuts it down.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        // Clears the base URL so it no longer names this server once it is gone.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    /**
     * The one account both cases open: aid s1, name moni, market CN.
     */
    private static final SimulateAccount ACCOUNT =
            new Gson().fromJson("{\"aid\":\"s1\",\"name\":\"moni\",\"market\":\"CN\"}", SimulateAccount.class);

    @Test
    public void holdingATransactionOpensItsMenuAndTakesThePress() throws Exception {
        // The history answer holds one month group with one transaction: 100 shares of SH600000 at
        // 10.5.
        QuoteCenterListScreensTest.serve(server, Map.of("/fetchSimulateHistory", "{\"open_date\":\"2026-12\",\"data_info\":{\"2026-12\":"
                + "[{\"tid\":1,\"symbol\":\"SH600000\",\"stock_name\":\"浦发银行\",\"type\":1,\"price\":10.5,\"shares\":100}]}}"));
        Bundle bundle = new Bundle();
        ArrayList<String> tabs = new ArrayList<>();
        tabs.add("TAB_TRANSACTION");
        bundle.putStringArrayList("EXTRA_SHOW_TABS", tabs);
        bundle.putParcelable("EXTRA_SIMULATION_ACCOUNT", ACCOUNT);
        // The long-click flag is set, so the transaction rows should answer a long press.
        bundle.putBoolean("EXTRA_TRANSACTION_LONG_CLICKABLE", true);
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), TradeHistoryFragment.class, bundle))
                .setup().get();
        // Finds the first ExpandableListView anywhere in the window.
        ExpandableListView list = find(activity.getWindow().getDecorView());
        // Waits until the history answer has given the adapter at least one group.
        ApiServerRule.await(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        // The group is expanded first, since a collapsed group's children have no row in the flat
        // list.
        list.expandGroup(0);
        // The packed position of child 0 in group 0 is turned into the flat row the long-click
        // listener receives.
        int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));

        // The latest dialog before the press, which may be null, lets the check below show that a
        // new one opened.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        // The listener is called directly with a null view. Its return value tells whether the
        // press was consumed.
        boolean taken = list.getOnItemLongClickListener().onItemLongClick(list, null, row, list.getItemIdAtPosition(row));
        assertTrue(taken);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.afollestad.materialdialogs.MaterialDialog);
    }

    @Test
    public void clearedPositionsAnsweredAfterTheScreenIsLeftAreDropped() throws Exception {
        QuoteCenterListScreensTest.serve(server, Map.of());
        // The latch is counted down only once the screen has been left.
        CountDownLatch left = new CountDownLatch(1);
        // This replaces the dispatcher serve installed. Every request waits up to 5 s on the latch
        // and then gets a list with an empty ALL market.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                left.await(5, TimeUnit.SECONDS);
                return new MockResponse().setBody("[{\"market\":\"ALL\",\"list\":[]}]");
            }
        });
        Bundle args = new Bundle();
        args.putParcelable("arg_simulate_account", ACCOUNT);
        ActivityController<SingleFragmentActivity> screen = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), SimulatePositionHistoryFragment.class, args))
                .setup();
        // Each takeRequest waits up to 5 s. The loop skips other requests until the
        // cleared-positions request arrives, so that request is in flight when the screen is left.
        RecordedRequest asked = server.takeRequest(5, TimeUnit.SECONDS);
        while (!asked.getPath().startsWith("/getSimulateHistoryPositions")) {
            asked = server.takeRequest(5, TimeUnit.SECONDS);
        }
        // The screen goes through pause, stop and destroy while its request is still held by the
        // dispatcher.
        screen.pause().stop().destroy();

        // Lets the held answers out. The sleep gives them time to arrive, and idling the main
        // looper for 1 s runs whatever they post to the destroyed screen.
        left.countDown();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Restates which request was held. The case fails only if handling the late answer throws.
        assertTrue(asked.getPath(), asked.getPath().startsWith("/getSimulateHistoryPositions"));
    }

    /**
     * Depth-first search returning the first ExpandableListView in the tree, or null when there is
     * none.
     */
    private static ExpandableListView find(View view) {
        if (view instanceof ExpandableListView) {
            return (ExpandableListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ExpandableListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
