/*
 * Hosts StockTopListFragment for the CN rise ranking against a stubbed screener list of one stock
 * and waits for that row to show. It clicks the nearest clickable ancestor of the stock's name. It
 * then checks three things: StockDetailActivity was started, StockCache holds the tapped stock
 * first, and building the detail activity from the captured intent does not finish it at once.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.stockmodule.StockSingleFragmentActivity;
import com.sollenex.android.stockmodule.stockdetail.StockDetailActivity;
import com.sollenex.stock.cache.StockCache;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A row of the quote center's rankings opens the stock page of its stock. */
@RunWith(RobolectricTestRunner.class)
public class StockTopListFragmentTest {

    /**
     * Only the screener list path is answered, with one row whose name the test waits for and
     * whose symbol it checks in the cache.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule()
            .answer("/v5/stock/screener/quote/list", "{\"data\":{\"list\":[{\"symbol\":\"SH600000\",\"name\":\"浦发银行\",\"current\":10.52,\"percent\":1.25}]}}");

    @After
    public void clearCache() {
        // Nulling the shared cache keeps the cached list from leaking into other tests.
        StockCache.getInstance().setStocks(null);
    }

    @Test
    public void aTappedRowOpensItsStocksPage() throws Exception {
        // The fragment's arguments from newInstance are carried through the host's intent, so the
        // hosted fragment receives them.
        Activity host = Robolectric.buildActivity(StockSingleFragmentActivity.class, StockSingleFragmentActivity.createIntentWithParams(
                RuntimeEnvironment.getApplication(), StockTopListFragment.class, StockTopListFragment.Companion.newInstance("CN", "rise", "").getArguments())).setup().get();
        View root = host.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "浦发银行"));
        View row = null;
        // Climbs from the name's TextView through its parents and keeps the first one with a click
        // listener. row stays null if none has one.
        for (View v = find(root, "浦发银行"); v != null; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                row = v;
                break;
            }
        }
        row.performClick();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), started.getComponent().getClassName());
        // Index 0, because the cached list comes from the one-row ranking and the tapped row is
        // its only stock.
        assertEquals("SH600000", StockCache.getInstance().getStocks().get(0).getSymbol());
        // Creating the detail activity from the same intent and checking isFinishing shows the
        // intent carries what the page needs to stay open.
        assertFalse(Robolectric.buildActivity(StockDetailActivity.class, started).create().get().isFinishing());
    }

    /**
     * Same exact-text, depth-first search as in the market index test, returning null when nothing
     * matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
