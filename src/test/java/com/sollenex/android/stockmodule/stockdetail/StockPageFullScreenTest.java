/*
 * Checks that the full-screen button on the stock detail page starts the landscape chart activity
 * for the same stock. The stock reaches the chart through the shared StockCache, so the cache's
 * list and quotes are cleared after the test. The started intent is taken from Robolectric rather
 * than launched, then used to build the chart activity up to create.
 */
package com.sollenex.android.stockmodule.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stockchart.fragment.BigChartKlineFragment;
import com.sollenex.android.stockmodule.R;
import com.sollenex.stock.cache.StockCache;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stock page's full-screen button opens the landscape chart on the stock shown, through the list it caches. */
@RunWith(RobolectricTestRunner.class)
public class StockPageFullScreenTest {

    /**
     * Public JUnit rule field holding the API server used by the detail page during the test.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule();

    @After
    public void clearCache() {
        // Both the list and the quotes live in the StockCache singleton and would leak into the
        // next test if left.
        StockCache.getInstance().setStockList(null);
        StockCache.getInstance().setQuotes(null);
    }

    @Test
    public void theFullScreenButtonOpensTheBigChartOfTheStock() {
        // Makes bindService for MessageService return that service's binder, so the page's bind to
        // it connects in the test.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(RuntimeEnvironment.getApplication(),
                MessageService.class), Robolectric.buildService(MessageService.class).create().get().onBind(new Intent()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_string_symbol", "SH600000").putExtra("extra_stock_type", 11);
        StockDetailActivity page = Robolectric.buildActivity(StockDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View button = page.findViewById(R.id.header_full_screen);
        assertNotNull(button);
        button.performClick();

        // Robolectric records the intent instead of starting the activity; it is replayed by hand
        // on the next line.
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(StockBigChartActivity.class.getName(), started.getComponent().getClassName());
        // Only created: the chart's layout pass re-posts itself until the chart has a height.
        StockBigChartActivity chart = Robolectric.buildActivity(StockBigChartActivity.class, started).create().get();

        // Commits the chart fragment transaction now, so the container lookup below finds it.
        chart.getSupportFragmentManager().executePendingTransactions();

        assertFalse(chart.isFinishing());
        // The chart shows SH600000, the stock of the page, which shows the cached list carried
        // that stock across.
        assertEquals("SH600000", ((TextView) chart.findViewById(R.id.stockCodeView)).getText().toString());
        assertTrue(chart.getSupportFragmentManager().findFragmentById(R.id.chart_fragment_container) instanceof BigChartKlineFragment);
    }
}
