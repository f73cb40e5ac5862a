/*
 * Hosts LimitUpEffectFragment in the single-fragment activity against a stubbed compare_with_last
 * endpoint and checks that the chart's summary text shows. The first stubbed point has no
 * last_up_percent, so the test covers a series where that field is missing on some items.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.stockmodule.StockSingleFragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The market overview's money-making effect chart draws what the server sends. */
@RunWith(RobolectricTestRunner.class)
public class LimitUpEffectFragmentTest {

    /**
     * Only the second point carries last_up_percent. Its value 1.5 is expected on screen as 1.50%.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule()
            .answer("/v5/stock/percent/compare_with_last", "{\"data\":{\"tag\":\"\",\"items\":["
                    + "{\"timestamp\":1600000000000,\"sh_percent\":0.3},"
                    + "{\"timestamp\":1600000060000,\"last_up_percent\":1.5,\"sh_percent\":0.8}]}}");

    @Test
    public void aPointWithoutYesterdaysPercentStillShowsTheChartAndSummary() throws Exception {
        Activity host = Robolectric.buildActivity(StockSingleFragmentActivity.class, StockSingleFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), LimitUpEffectFragment.class)).setup().get();
        View root = host.getWindow().getDecorView();
        // Waits until the bare percent text appears anywhere in the window, then asserts the full
        // summary with its label. On failure the message lists every text shown.
        ApiServerRule.await(() -> ApiServerRule.shows(root, "1.50%"));

        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "昨日涨停今日表现 1.50%"));
    }
}
