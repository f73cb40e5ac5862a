/*
 * Builds a MarketIndexView inside a bare Robolectric activity while a JUnit rule answers the
 * realtime quote path, then checks which text the index cards show. The single canned quote
 * carries both a symbol and a name. The first test expects the name on screen and not the symbol's
 * digits. The second asks for five symbols, gets an answer for only one, and expects that one card
 * to still show its name. Both tests wait for the quoted price before asserting, because the cards
 * fill in only after the answer arrives.
 */
package com.sollenex.android.stockmodule.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.stockmodule.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The quote center's index cards show each index by the name its quote gives. */
@RunWith(RobolectricTestRunner.class)
public class MarketIndexViewTest {

    /**
     * The body lists one quote, so in the five-symbol test four of the requested symbols have no
     * quote at all.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule()
            .answer("/v5/stock/realtime/quotec", "{\"data\":[{\"symbol\":\"SH000001\",\"name\":\"上证指数\",\"current\":3050.12,\"chg\":12.3,\"percent\":0.4}]}");

    @Test
    public void anIndexCardShowsTheQuotesOwnName() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The stock module's theme is applied before the view is built and attached to the window.
        host.setTheme(R.style.SNB_Stock_Theme);
        host.setContentView(new MarketIndexView(host, new ArrayList<>(Collections.singletonList("SH000001")), "CN", 0, "").getContentView());
        View view = host.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(view, "3050.12"));

        assertTrue(ApiServerRule.texts(view), ApiServerRule.shows(view, "上证指数"));
        // The symbol's digits must not stand in for the missing name on the card.
        assertFalse(ApiServerRule.texts(view), ApiServerRule.shows(view, "000001"));
    }

    @Test
    public void aSecondPageWithoutQuotesDoesNotCrashTheCards() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setTheme(R.style.SNB_Stock_Theme);
        // Only the first of these five symbols, SH000001, is answered, so this test checks that
        // the others do not break the card that has data.
        host.setContentView(new MarketIndexView(host, new ArrayList<>(Arrays.asList("SH000001", "SZ399001", "SZ399006", "SH000300", "SH000016")), "CN", 0, "").getContentView());
        View view = host.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(view, "3050.12"));

        assertTrue(ApiServerRule.texts(view), ApiServerRule.shows(view, "上证指数"));
    }
}
