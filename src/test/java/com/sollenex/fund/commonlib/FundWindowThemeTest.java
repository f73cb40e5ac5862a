/*
 * Opens fund pages by page id against a MockWebServer that answers 404 to every request, and
 * checks that each screen has no support action bar and that its own title bar appears and
 * responds. open is the shared launcher for page ids. The big chart screen is instead built
 * directly with Robolectric from an explicit intent carrying its extras.
 */
package com.sollenex.fund.commonlib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sollenex.fund.commonlib.ui.widget.chart.BigChartActivity;
import com.sollenex.fund.quoation.FundPages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The fund screens draw their pages' own title bars at the top, with no window action bar over them, and those bars work. */
@RunWith(RobolectricTestRunner.class)
public class FundWindowThemeTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Every request fails with 404, so these checks rest only on each page's layout, not on loaded
     * data.
     */
    private XQFundActivity open(Intent extras) throws Exception {
        return FundPages.open(server, new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        }, extras);
    }

    @Test
    public void aHoldingsTradeRecordsShowTheirOwnTitleBarAlone() throws Exception {
        Bundle data = new Bundle();
        data.putString("key_code", "000001");
        // Page 92 takes its fund code inside a Bundle under key_data rather than as a top-level
        // extra.
        XQFundActivity activity = open(new Intent().putExtra("key_page_id", 92).putExtra("key_data", data));
        assertNull(activity.getSupportActionBar());
        // The page's own title text is found in the decor view even though there is no action bar.
        assertNotNull(FundPages.findText(activity.getWindow().getDecorView(), "交易记录"));
    }

    /** The trade records' title bar switches from all the records (their tabs) to the trades in transit. */
    @Test
    public void theTradeRecordsTitleSwitchesToTheTradesInTransit() throws Exception {
        View root = open(new Intent().putExtra("key_page_id", 18)).getWindow().getDecorView();
        // findText returns the view that carries the text; clicking it switches the title to the
        // trades in transit.
        FundPages.findText(root, "在途交易").performClick();
        // After the switch, the tab labelled 买入 is no longer shown.
        assertFalse(FundPages.findText(root, "买入").isShown());
    }

    @Test
    public void theBigChartScreenHasNoActionBar() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BigChartActivity.class)
                .putExtra("key_type", "plan").putExtra("key_code", "000001").putExtra("key_name", "华夏成长混合")
                .putExtra("key_sub_type", "fund").putExtra("key_chart_time", 1);
        // setup drives the activity through creation up to resume before the action bar is
        // checked.
        assertNull(Robolectric.buildActivity(BigChartActivity.class, intent).setup().get().getSupportActionBar());
    }
}
