package com.sollenex.android.trade.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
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

import java.util.function.BooleanSupplier;

/**
 * The older page of one simulated account, in the program's fragment host: it asks the server for
 * the account's summary and positions and shows them, the no-holdings state for an empty list,
 * and the server's message for a refused request.
 */
@RunWith(RobolectricTestRunner.class)
public class SimulateItemAccountFragmentTest {

    private static final String POSITIONS = "{\"result_code\":\"60000\",\"result_data\":{\"asset\":123456.5,"
            + "\"stocks\":[{\"name\":\"浦发银行\",\"symbol\":\"SH600000\",\"marketValue\":1050,\"current\":10.5,\"shares\":100}]}}";

    @Rule
    public final ApiServerRule server = new ApiServerRule();

    private View open(String answer) throws Exception {
        if (answer != null) {
            server.answer("/getSimulatePositions", answer);
        }
        Bundle args = new Bundle();
        args.putParcelable("arg_simulate_account",
                new Gson().fromJson("{\"aid\":\"s1\",\"name\":\"moni\",\"market\":\"CN\"}", SimulateAccount.class));
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), SimulateItemAccountFragment.class, args))
                .setup().get();
        return activity.getSupportFragmentManager().getFragments().get(0).getView();
    }

    /** Runs the main looper, its clock too (the page re-measures its footer every 20 ms), until done. */
    private static void await(View root, BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ApiServerRule.shows(root, "");
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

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
        assertEquals("123,456.50", ((TextView) root.findViewById(R.id.asset_balance)).getText().toString());
    }

    @Test
    public void anEmptyListShowsTheNoHoldingsState() throws Exception {
        View root = open("{\"result_code\":\"60000\",\"result_data\":{\"asset\":1000,\"stocks\":[]}}");
        await(root, () -> ApiServerRule.shows(root, "暂无持仓"));

        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "暂无持仓"));
        assertEquals("1,000.00", ((TextView) root.findViewById(R.id.asset_balance)).getText().toString());
    }

    @Test
    public void aRefusedRequestShowsTheServersMessageAndNoPositions() throws Exception {
        View root = open("{\"result_code\":\"70001\",\"msg\":\"模拟账户不存在\",\"result_data\":null}");
        await(root, () -> "模拟账户不存在".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("模拟账户不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(0, positions(root));
    }

    @Test
    public void aFailedRequestStopsTheRefresh() throws Exception {
        View root = open(null);
        TradePositionListView list = root.findViewById(R.id.list);
        await(root, () -> asked() && !list.isRefreshing());

        assertTrue(server.paths.toString(), asked());
        assertFalse(list.isRefreshing());
        assertEquals(0, positions(root));
    }
}
