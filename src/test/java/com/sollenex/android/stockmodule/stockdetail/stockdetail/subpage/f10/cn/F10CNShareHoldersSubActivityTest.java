/*
 * Opens the share holders screen for one stock against a served pledge reply and checks that the
 * holder's share of its holding, 12.5, is shown as "12.5%" with its fractional part kept. The test
 * waits for that text, then asserts it, passing every text on the screen as the failure message.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.sollenex.android.community.ApiServerRule;
import com.sollenex.temp.stock.StockQuote;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The share holders page lists each pledge of a holder with the share of its holding, as the server gives it. */
@RunWith(RobolectricTestRunner.class)
public class F10CNShareHoldersSubActivityTest {

    /**
     * The single share_pledge entry carries share_held_ratio 12.5, the value the test expects to
     * see. The stock_pledge entry's pledge_ratio is 3.2, so it cannot produce the "12.5%" text.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/v5/stock/f10/cn/corp/pledge",
            "{\"data\":{\"share_pledge\":[{\"holder_name\":\"甲集团\",\"announcement_date\":1600000000000,"
                    + "\"pledge_total_num\":1000,\"share_held_ratio\":12.5}],"
                    + "\"stock_pledge\":[{\"pledge_ratio\":3.2,\"ed\":1600000000000}],\"holding_holder\":\"甲集团\"}}");

    @Test
    public void aPledgeShowsItsFractionalShareOfTheHolding() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), F10CNShareHoldersSubActivity.class)
                .putExtra("extra_stock", new StockQuote("SH600000", "浦发银行", 11));
        F10CNShareHoldersSubActivity screen = Robolectric.buildActivity(F10CNShareHoldersSubActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        // The assertion repeats the same check. If the wait ends without the text, the failure
        // then lists every text the screen shows.
        ApiServerRule.await(() -> ApiServerRule.shows(root, "12.5%"));

        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "12.5%"));
    }
}
