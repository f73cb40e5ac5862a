/*
 * Checks the big growth chart activity against a local HTTP server. Before each test, a server
 * starts on a free loopback port and HttpClient's base URL is pointed at it. The server records
 * the method and URI of the request it answers and replies with whatever JSON `body` holds at that
 * moment. Each test builds the activity from an Intent carrying the plan extras, then idles the
 * main looper until the second label's value fills in. It then checks the request and the texts
 * shown. The second test replaces `body` before the activity is built, so the server returns three
 * lines instead of two.
 */
package com.sollenex.fund.quoation.detail.widget.chartactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.ui.widget.chart.LineChartView;
import com.sollenex.fund.quoation.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The plan's big chart, opened with the extras the plan page passes: it asks for the range the
 * page was on and labels each growth line with its last value, against a server on this machine.
 * It runs in the program's own application, whose "Fund" plugin gives the chart its resources.
 */
@RunWith(RobolectricTestRunner.class)
public class BigXQChartActivityTest {
    private HttpServer server;
    /**
     * Set on the server's handler thread and read on the test thread. AtomicReference makes the
     * write visible across the two, and only the most recent request is kept.
     */
    private final AtomicReference<String> seenRequest = new AtomicReference<>();
    /**
     * Default reply: two lines keyed "plan" and "index", each with two dated points. The handler
     * reads this on every request, so a test that sets a new value before building the activity
     * gets that reply instead.
     */
    private final AtomicReference<String> body = new AtomicReference<>(
            "{\"growthLines\":[{\"lineName\":\"Plan\",\"lineKey\":\"plan\"},{\"lineName\":\"CSI 300\",\"lineKey\":\"index\"}],"
            + "\"fundNavGrowth\":[{\"date\":\"2020-06-29\",\"plan\":0.01,\"index\":0.0},"
            + "{\"date\":\"2020-06-30\",\"plan\":0.0123,\"index\":-0.005}]}");

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick any free port, so runs don't clash over a fixed one; the
        // chosen port is read back when the base URL is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seenRequest.set(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] bytes = body.get().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // The declared length is the byte count of the UTF-8 encoding, which is what the
            // stream then writes.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // This has to be set before the activity is built so that the chart's request reaches this
        // server.
        HttpClient.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    @Test
    public void theChartLabelsEachLineWithItsLastGrowth() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BigXQChartActivity.class)
                .putExtra("key_type", "plan").putExtra("key_chart_time", "3m").putExtra("key_sub_type", "2")
                .putExtra("key_code", "CSI1033").putExtra("key_name", "Steady plan");
        // setup() takes the activity through its start-up calls, but the server's answer may not
        // have been shown yet, so the labels can still be empty here.
        BigXQChartActivity activity = Robolectric.buildActivity(BigXQChartActivity.class, intent).setup().get();
        TextView value2 = activity.findViewById(R.id.label_2_value);
        // Polls up to 500 times with a 10 ms sleep, roughly 5 seconds, idling the main looper each
        // round so posted UI work runs. It stops as soon as the second label has any text.
        for (int i = 0; i < 500 && value2.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The extras show up in the request: key_code "CSI1033" in the path, key_chart_time "3m"
        // as day and key_sub_type "2" as type.
        assertEquals("GET /plan/v2/growth/CSI1033?day=3m&type=2", seenRequest.get());
        assertEquals("Steady plan", ((TextView) activity.findViewById(R.id.fd_name)).getText().toString());
        assertEquals("Plan", ((TextView) activity.findViewById(R.id.label_1_text)).getText().toString());
        // Each label takes its line's last point. For the plan line, 0.0123 × 100 = 1.23, shown
        // with a leading space, a sign and two decimals; for the index line, -0.005 becomes "
        // -0.50%".
        assertEquals(" +1.23%", ((TextView) activity.findViewById(R.id.label_1_value)).getText().toString());
        assertEquals("CSI 300", ((TextView) activity.findViewById(R.id.label_2_text)).getText().toString());
        assertEquals(" -0.50%", value2.getText().toString());
    }

    @Test
    public void aPlanComparedWithTwoLinesStillShowsItsChart() throws Exception {
        // Set before the activity is built, so its only request gets this three-line reply with
        // the extra "peer" key.
        body.set("{\"growthLines\":[{\"lineName\":\"Plan\",\"lineKey\":\"plan\"},{\"lineName\":\"CSI 300\",\"lineKey\":\"index\"},"
                + "{\"lineName\":\"Peers\",\"lineKey\":\"peer\"}],"
                + "\"fundNavGrowth\":[{\"date\":\"2020-06-29\",\"plan\":0.01,\"index\":0.0,\"peer\":0.0},"
                + "{\"date\":\"2020-06-30\",\"plan\":0.0123,\"index\":-0.005,\"peer\":0.002}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BigXQChartActivity.class)
                .putExtra("key_type", "plan").putExtra("key_chart_time", "3m").putExtra("key_sub_type", "2")
                .putExtra("key_code", "CSI1033").putExtra("key_name", "Steady plan");
        BigXQChartActivity activity = Robolectric.buildActivity(BigXQChartActivity.class, intent).setup().get();
        TextView value2 = activity.findViewById(R.id.label_2_value);
        for (int i = 0; i < 500 && value2.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Adding a third line does not change what the second label shows: it is still the index
        // line's last value.
        assertEquals(" -0.50%", value2.getText().toString());
        // all three lines are drawn
        assertEquals(3, ((LineChartView) activity.findViewById(R.id.v_chart)).getAdapter().getSeries().size());
    }
}
