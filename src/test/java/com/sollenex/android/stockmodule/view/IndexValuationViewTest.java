/*
 * Checks the colour of IndexValuationView's percentile text at the edges of its bands, through a
 * helper that builds a fresh view for each value. A null percent shows "0.00%" in green, 29.9
 * stays green, 30.0 takes the colorFFB834 resource, and 100.0 is red.
 */
package com.sollenex.android.stockmodule.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.sollenex.android.stockmodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The valuation percentile is coloured by band: below 30 green, below 70 yellow, up to 100 red.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IndexValuationViewTest {

    /**
     * Returns the percent text of a new view for each value, so no state carries over between
     * checks.
     */
    private TextView show(Double percent) {
        Context context = RuntimeEnvironment.getApplication();
        // The theme is set on the shared application context before the view is built, so the view
        // resolves its colours from the stock theme.
        context.setTheme(R.style.SNB_Stock_Theme);
        IndexValuationView view = new IndexValuationView(context);
        view.setPerCent(percent);
        return view.findViewById(R.id.tv_percent);
    }

    @Test
    public void thePercentileIsColouredByItsBand() {
        Context context = RuntimeEnvironment.getApplication();
        // Null is shown as zero and coloured as the low band.
        TextView none = show(null);
        assertEquals("0.00%", none.getText().toString());
        assertEquals(context.getResources().getColor(R.color.grn), none.getCurrentTextColor());
        // 29.9 is truncated to 29 and still counts as low.
        assertEquals(context.getResources().getColor(R.color.grn), show(29.9).getCurrentTextColor());
        // 30.0 is the first value past the green band.
        assertEquals(context.getResources().getColor(R.color.colorFFB834), show(30.0).getCurrentTextColor());
        // 100.0, the top of the range, falls in the red band.
        assertEquals(context.getResources().getColor(R.color.red), show(100.0).getCurrentTextColor());
    }
}
