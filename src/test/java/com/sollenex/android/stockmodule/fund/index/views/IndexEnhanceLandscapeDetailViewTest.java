/*
 * Places IndexEnhanceLandscapeDetailView in a Robolectric activity and feeds it a detail whose
 * only content is a one-fund list parsed from JSON. It then checks that the fund's name is among
 * the view's texts.
 */
package com.sollenex.android.stockmodule.fund.index.views;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.stockmodule.fund.index.model.IndexEnhanceDetailRsp;
import com.sollenex.android.stockmodule.fund.index.model.SmartIndexItemRsp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The enhanced index's landscape pages: a detail with only the index funds shows them on their page. */
@RunWith(RobolectricTestRunner.class)
public class IndexEnhanceLandscapeDetailViewTest {

    @Test
    public void aDetailWithOnlyTheIndexFundsShowsThemOnTheirPage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IndexEnhanceLandscapeDetailView view = new IndexEnhanceLandscapeDetailView(host);
        host.setContentView(view);
        // Gson builds the fund list from one item with a code, a name and an empty fund_derived
        // object.
        SmartIndexItemRsp funds = new com.google.gson.Gson().fromJson(
                "{\"items\":[{\"fd_code\":\"000001\",\"fd_name\":\"指数增强A\",\"fund_derived\":{}}]}", SmartIndexItemRsp.class);
        IndexEnhanceDetailRsp detail = new IndexEnhanceDetailRsp();
        detail.setSmartIndexItemRsp(funds);

        view.setDetailData(detail);
        // Runs any work queued on the main looper, so the view's text is in place before the
        // check.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // On failure, the message lists every text the view shows.
        assertTrue(ApiServerRule.texts(view), ApiServerRule.shows(view, "指数增强A"));
    }
}
