/*
 * Opens SimulateItemAccountFragment in SingleFragmentActivity for account s1 "moni" in market CN.
 * Each case sets the positions answer through open(). await() pumps the main looper in 20 ms steps
 * until a condition holds. The cases check shown positions and asset formatting, the empty state,
 * and a refused code showing its message as a toast with no rows. They also check that an
 * unanswered request stops the refresh, and that the record action starts TradeHistoryFragment
 * with the transaction tab and the account.
 */
package com.sollenex.android.trade.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.view.TradePositionListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * The older page of one simulated account, in the program's fragment host: it asks the server for
 * the account's summary and positions and shows them, the no-holdings state for an empty list,
 * and the server's message for a refused request; its record action opens the transaction history.
 */
@RunWith(RobolectricTestRunner.class)
public class SimulateItemAccountFragmentTest {

    /**
     * A successful answer as the cases use it: code 60000, asset 123456.5 and one stock, SH600000.
     */
    private static final String POSITIONS = "{\"result_code\":\"60000\",\"result_data\":{\"asset\":123456.5,"
            + "\"stocks\":[{\"name\":\"浦发银行\",\"symbol\":\"SH600000\",\"market_value\":1050,\"current\":10.5,\"shares\":100}]}}";

    @Rule
    public final ApiServerRule server = new ApiServerRule();

    /**
     * Kept so the record-action case can read the next activity the page started.
     */
    private SingleFragmentActivity activity;

    private View open(String answer) throws Exception {
        // The page shows the summary it cached for the account on an earlier load; the store
        // outlives a case here, so each case starts without one.
        com.sollenex.android.base.legacy.PreferenceHelper.putString("cache_key_simulate_positionss1", "");
        // With null no answer is registered, which the failed-request case relies on.
        if (answer != null) {
            server.answer("/getSimulatePositions", answer);
        }
        Bundle args = new Bundle();
        // The account is passed as a parcelable under the fragment's argument key.
        args.putParcelable("arg_simulate_account",
                new Gson().fromJson("{\"aid\":\"s1\",\"name\":\"moni\",\"market\":\"CN\"}", SimulateAccount.class));
        activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), SimulateItemAccountFragment.class, args))
                .setup().get();
        // The host's first fragment is the page, and its view is the root the cases search.
        return activity.getSupportFragmentManager().getFragments().get(0).getView();
    }

    /** Runs the main looper, its clock too (the page re-measures its footer every 20 ms), until done. */
    private static void await(View root, BooleanSupplier done) throws Exception {
        // At most 300 rounds of a 10 ms sleep plus 20 ms of looper time, about 3 s of wall time.
        // The loop stops as soon as done is true.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ApiServerRule.shows(root, "");
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /**
     * True once any recorded path is a positions request that carried aid=s1.
     */
    private boolean asked() {
        for (String path : server.paths) {
            if (path.startsWith("/getSimulatePositions") && path.contains("aid=s1")) {
                return true;
            }
        }
        return false;
    }

    /** The rows of the page's position list, without its header and footer. */
    private static int positions(View root) {
        // TradePositionListView wraps a ListView. Its adapter is a HeaderViewListAdapter, and the
        // wrapped adapter's count leaves out header and footer rows.
        ListView list = ((TradePositionListView) root.findViewById(R.id.list)).getRefreshableView();
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void theAccountsPositionsAndAssetsAreShown() throws Exception {
        View root = open(POSITIONS);
        await(root, () -> ApiServerRule.shows(root, "浦发银行"));

        assertTrue(server.paths.toString(), asked());
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "浦发银行"));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "SH600000"));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "moni(沪深)"));
        // 123456.5 is shown with thousands separators and two decimals: 123,456.50.
        assertEquals("123,456.50", ((TextView) root.findViewById(R.id.asset_balance)).getText().toString());
    }

    @Test
    public void anEmptyListShowsTheNoHoldingsState() throws Exception {
        // An empty stocks list should give the no-holdings text. The asset 1000 should still show
        // as 1,000.00.
        View root = open("{\"result_code\":\"60000\",\"result_data\":{\"asset\":1000,\"stocks\":[]}}");
        await(root, () -> ApiServerRule.shows(root, "暂无持仓"));

        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "暂无持仓"));
        assertEquals("1,000.00", ((TextView) root.findViewById(R.id.asset_balance)).getText().toString());
    }

    @Test
    public void aRefusedRequestShowsTheServersMessageAndNoPositions() throws Exception {
        // A non-success code with a msg and null data; the page should show msg as a toast.
        View root = open("{\"result_code\":\"70001\",\"msg\":\"模拟账户不存在\",\"result_data\":null}");
        await(root, () -> "模拟账户不存在".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("模拟账户不存在", ShadowToast.getTextOfLatestToast());
        // No rows may be left from the refused answer.
        assertEquals(0, positions(root));
    }

    @Test
    public void aFailedRequestStopsTheRefresh() throws Exception {
        View root = open(null);
        TradePositionListView list = root.findViewById(R.id.list);
        // Waits until the request was made and the list has stopped refreshing.
        await(root, () -> asked() && !list.isRefreshing());

        assertTrue(server.paths.toString(), asked());
        assertFalse(list.isRefreshing());
        assertEquals(0, positions(root));
    }

    @Test
    public void theRecordActionOpensTheTransactionHistory() throws Exception {
        View root = open(POSITIONS);
        ApiServerRule.shows(root, "");
        // The third child of the first actions line is taken as the record action. Its title is
        // checked before clicking, so a reordered line fails here.
        ViewGroup actions = root.findViewById(R.id.trade_actions_line_1);
        View record = actions.getChildAt(2);
        assertEquals("交易记录", ((TextView) record.findViewById(R.id.trade_action_button_item_title)).getText().toString());
        record.performClick();

        // Robolectric records the started activity instead of launching it. The history page goes
        // through SingleFragmentActivity, with the fragment class and a parameter bundle as
        // extras.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TradeHistoryFragment.class, next.getSerializableExtra(SingleFragmentActivity.EXTRA_FRAGMENT));
        Bundle extras = next.getBundleExtra(SingleFragmentActivity.EXTRA_PARAM);
        assertEquals(Collections.singletonList("TAB_TRANSACTION"), extras.getStringArrayList(TradeHistoryFragment.EXTRA_SHOW_TABS));
        assertEquals("s1", ((SimulateAccount) extras.getParcelable(TradeHistoryFragment.EXTRA_SIMULATION_ACCOUNT)).getAid());
    }
}
