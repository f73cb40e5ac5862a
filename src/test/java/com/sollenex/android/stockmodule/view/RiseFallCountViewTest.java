/*
 * Renders RiseFallCountView against a distribution answer whose items begin with type 5, not with
 * the types that feed the two counts. It then checks where the counts land: type 11's count of 40
 * must go into tv_up_number and type 12's count of 10 into tv_down_number.
 */
package com.sollenex.android.stockmodule.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.stockmodule.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The market overview's rise/fall strip takes the items in whatever order the server lists them. */
@RunWith(RobolectricTestRunner.class)
public class RiseFallCountViewTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule()
            .answer("/v5/stock/percent/distribution", "{\"data\":{\"heat\":50,\"items\":["
                    + "{\"type\":5,\"count\":300},{\"type\":11,\"count\":40},{\"type\":12,\"count\":10}]}}");

    @Test
    public void theFlatItemListedFirstDoesNotCrashTheStrip() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setTheme(R.style.SNB_Stock_Theme);
        View root = new RiseFallCountView(host).getContentView();
        host.setContentView(root);
        TextView up = root.findViewById(R.id.tv_up_number);
        // The up count is filled only after the answer is parsed, so it is awaited first; the down
        // count is then read without waiting.
        ApiServerRule.await(() -> "40".contentEquals(up.getText()));

        assertEquals("40", up.getText().toString());
        assertEquals("10", ((TextView) root.findViewById(R.id.tv_down_number)).getText().toString());
    }
}
