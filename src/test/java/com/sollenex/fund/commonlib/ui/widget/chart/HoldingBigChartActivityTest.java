/*
 * Opens HoldingBigChartActivity for a fund's cumulative-gain chart over one year, passing the
 * choice through intent extras. A local JDK HttpServer answers every request with status 500 and
 * no body. The test drains the main looper until the server has been asked and the loading dialog
 * is hidden, then asserts both.
 */
package com.sollenex.fund.commonlib.ui.widget.chart;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sollenex.fund.commonlib.http.HttpClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The large chart of a holding: its loading indicator goes away when the server fails the
 * request.
 */
@RunWith(RobolectricTestRunner.class)
public class HoldingBigChartActivityTest {
    private HttpServer server;
    /**
     * Set on the server thread when any request arrives and read on the test thread.
     */
    private final AtomicBoolean asked = new AtomicBoolean();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.set(true);
            // A length of -1 sends no response body, so the client sees a bare 500 once the
            // exchange is closed.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        HttpClient.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void aFailedCumulativeGainRequestLeavesNoSpinner() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HoldingBigChartActivity.class)
                .putExtra("key_code", "000001")
                .putExtra("key_name", "示例基金")
                .putExtra("key_type", "fund")
                .putExtra("key_chart_type", "type_total_gain")
                .putExtra("key_chart_time", "1y");
        HoldingBigChartActivity activity = Robolectric.buildActivity(HoldingBigChartActivity.class, intent).setup().get();
        // The dialog already exists right after setup, before any response comes back.
        assertNotNull(activity.loadingDialog);
        // The loop ends only once a request has arrived and the dialog is hidden, so the final
        // check follows the failed request; it runs at most 300 rounds of 10 ms.
        for (int i = 0; i < 300 && (!asked.get() || activity.loadingDialog.isShowing()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(asked.get());
        assertFalse(activity.loadingDialog.isShowing());
    }
}
