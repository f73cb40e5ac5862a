/*
 * Two checks of the asset analysis page. The first opens page 103 through FundPages.open with a
 * MockWebServer that answers only /data/assets/info. It then steps the main looper until the total
 * assets show with a thousands separator. The second builds an AnalyseHeader on its own and feeds
 * its chart listener a point whose value is NaN, expecting a dash in the gain field.
 */
package com.sollenex.fund.account.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.quoation.FundPages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The asset analysis page (/analysis/assets, 103) shows the account's total assets and gains from the server. */
@RunWith(RobolectricTestRunner.class)
public class AnalysePageTest {
    /**
     * One server per test instance, shut down after each test.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void theAnalysisShowsTheAccountsAssets() throws Exception {
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A prefix match, so the request still matches when a query string follows the
                // path.
                if (request.getPath().startsWith("/data/assets/info")) {
                    return new MockResponse().setBody("{\"total_assets\":54321.09,\"total_gain\":321.5,\"gain_rank\":88.5,\"level\":1}");
                }
                // Every other path gets a 404, so the page shows only what the assets answer gives
                // it.
                return new MockResponse().setResponseCode(404);
            }
        };
        XQFundActivity activity = FundPages.open(server, dispatcher,
                new Intent().putExtra("key_page_id", 103).putExtra("key_data", new Bundle()));
        View root = activity.getWindow().getDecorView();
        // At most 60 rounds, each advancing the looper 100 ms and sleeping 50 ms of real time.
        // total_assets 54321.09 is expected to show as "54,321.09".
        for (int i = 0; i < 60 && FundPages.findText(root, "54,321.09") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertNotNull(FundPages.findText(root, "54,321.09"));
    }

    @Test
    public void aTotalGainPointWithoutAValueShowsADash() {
        AnalyseHeader header = new AnalyseHeader(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        // A NaN value with an empty second string stands for a point that has no gain value.
        header.chartView.valueListener.onNavValueSelected("2024-01-02", "", Double.NaN, true);
        assertEquals("--", header.touchGainNum.getText().toString());
    }
}
