/*
 * Starts EvaBigChartActivity the way the valuation page does: through its Builder, with an index
 * item parsed by the shared Gson, a period and chart type "pe". It then launches the recorded
 * intent as an activity. A JDK HttpServer on a free loopback port answers with a PE history and
 * horizontal lines, and records the request line. The first test checks the request path, the
 * index name, the PE rounded to two places and the line labels. The second answers 3y with three
 * lines and other periods with one, and checks that switching to five years empties the labels the
 * 3y answer set.
 */
package com.sollenex.fund.commonlib.ui.widget.chart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.model.fund.IndexEvaRankRsp;
import com.sollenex.fund.djbasiclib.json.GsonHolder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The valuation page opens the big valuation chart through its Builder: the chart shows the
 * index's PE and asks for its PE history over the chosen years, labelling the server's lines.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaBigChartActivityTest {
    /**
     * Created for each test in startServer and stopped in stopServer.
     */
    private HttpServer server;
    /**
     * Holds the method and URI of the latest request; it is written on the server's thread and
     * read on the test thread, hence the atomic reference.
     */
    private final AtomicReference<String> seenRequest = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which the base URL below reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seenRequest.set(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // Two PE points and two named lines; the labels formatted from line_value are what the
            // assertions read.
            byte[] bytes = ("{\"index_eva_pe_growths\":[{\"pe\":11.2,\"ts\":1593360000000},{\"pe\":11.9,\"ts\":1593446400000}],"
                    + "\"horizontal_lines\":[{\"line_name\":\"机会值\",\"line_value\":10.5,\"line_color\":\"#33AA33\"},"
                    + "{\"line_name\":\"中位值\",\"line_value\":12.25,\"line_color\":\"#888888\"}]}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // HttpClient holds one base URL for all requests, so it must point here before the
        // activity sends its request.
        HttpClient.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void theChartShowsTheIndexPeAndTheServersLines() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IndexEvaRankRsp.ItemsBean item = GsonHolder.getGson().fromJson(
                "{\"index_code\":\"SH000300\",\"name\":\"沪深300\",\"pe\":11.936}", IndexEvaRankRsp.ItemsBean.class);
        new EvaBigChartActivity.Builder().setItem(item).setSelectYear("5y").setChartType("pe").start(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        EvaBigChartActivity activity = Robolectric.buildActivity(EvaBigChartActivity.class, started).setup().get();
        TextView mid = activity.findViewById(R.id.tv_mid);
        // The request completes off the main thread, so each round sleeps 10 ms and drains the
        // main looper, for up to 500 rounds, until tv_mid gets text.
        for (int i = 0; i < 500 && mid.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("GET /index_eva/pe_history/SH000300?day=5y", seenRequest.get());
        assertEquals("沪深300", ((TextView) activity.findViewById(R.id.fd_name)).getText().toString());
        // 11.936 is shown with two decimals as 11.94, and 10.5 becomes "10.50" after the line name
        // and a full-width colon.
        assertEquals("11.94", ((TextView) activity.findViewById(R.id.tv_pe)).getText().toString());
        assertEquals("机会值：10.50", ((TextView) activity.findViewById(R.id.tv_changce)).getText().toString());
        assertEquals("中位值：12.25", mid.getText().toString());
    }

    @Test
    public void aPeriodWithFewerLinesShowsNoLabelsOfTheEarlierPeriod() throws Exception {
        // Replaces the handler from startServer for this test only; the next test gets a new
        // server from startServer.
        server.removeContext("/");
        server.createContext("/", exchange -> {
            // Requests for 3y get three lines; any other period gets a single line with value 9.0.
            String lines = exchange.getRequestURI().toString().contains("day=3y")
                    ? "{\"line_name\":\"机会值\",\"line_value\":10.5,\"line_color\":\"#33AA33\"},"
                    + "{\"line_name\":\"中位值\",\"line_value\":12.25,\"line_color\":\"#888888\"},"
                    + "{\"line_name\":\"危险值\",\"line_value\":14.0,\"line_color\":\"#AA3333\"}"
                    : "{\"line_name\":\"机会值\",\"line_value\":9.0,\"line_color\":\"#33AA33\"}";
            byte[] bytes = ("{\"index_eva_pe_growths\":[{\"pe\":11.2,\"ts\":1593360000000},{\"pe\":11.9,\"ts\":1593446400000}],"
                    + "\"horizontal_lines\":[" + lines + "]}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IndexEvaRankRsp.ItemsBean item = GsonHolder.getGson().fromJson(
                "{\"index_code\":\"SH000300\",\"name\":\"沪深300\",\"pe\":11.936}", IndexEvaRankRsp.ItemsBean.class);
        new EvaBigChartActivity.Builder().setItem(item).setSelectYear("3y").setChartType("pe").start(host);
        EvaBigChartActivity activity = Robolectric.buildActivity(EvaBigChartActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView chance = activity.findViewById(R.id.tv_changce);
        TextView danger = activity.findViewById(R.id.tv_danger);
        // Waits on tv_danger because only the three-line answer fills it.
        for (int i = 0; i < 500 && danger.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("危险值：14.00", danger.getText().toString());

        // The five-year tab sends a request without day=3y, which gets the one-line answer.
        activity.findViewById(R.id.tv_five_year).performClick();
        // Waits for the exact 9.00 label, because tv_changce already holds the 10.50 label from
        // the 3y answer.
        for (int i = 0; i < 500 && !chance.getText().toString().equals("机会值：9.00"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("机会值：9.00", chance.getText().toString());
        // The new answer has one line, so the middle and danger labels must be empty, not left at
        // 12.25 and 14.00.
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_mid)).getText().toString());
        assertEquals("", danger.getText().toString());
    }
}
