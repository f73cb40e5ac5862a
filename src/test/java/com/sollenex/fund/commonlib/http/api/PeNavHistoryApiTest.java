/*
 * Checks that FundTradeApi.getNavHistory sends a paged request for a private fund's net values and
 * parses rows whose missing numbers stay null. startServer runs a JDK HttpServer on a free local
 * port that records the request and returns two rows: a full one, and one with acNetValue null and
 * no rate key. The test polls the main looper until the subscriber stores the page, then checks
 * the URL and each field.
 */
package com.sollenex.fund.commonlib.http.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sollenex.fund.commonlib.http.ApiRequestQueue;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.model.OptionalPage;
import com.sollenex.fund.commonlib.model.pe.PeNavHistoryItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The private fund net value rows that the PE and Zg detail views and the nav history list show:
 * the date stays text and a missing value stays null (the rows draw "--" for it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PeNavHistoryApiTest {
    private HttpServer server;
    /**
     * Set on the server thread and read on the test thread, hence the AtomicReference.
     */
    private final AtomicReference<String> seenRequest = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seenRequest.set(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // The second row sends acNetValue as null and leaves rate out; both must come out as
            // null.
            byte[] bytes = ("{\"items\":[{\"endDate\":\"2020-06-30\",\"netValue\":1.2345,\"acNetValue\":1.5,\"rate\":0.0123},"
                    + "{\"endDate\":\"2020-06-23\",\"netValue\":1.2194,\"acNetValue\":null}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Set after the server starts, so the request in the test reaches it.
        HttpClient.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void latestNetValuesKeepTheirDateTextAndMissingValues() throws Exception {
        final AtomicReference<OptionalPage<PeNavHistoryItem>> answer = new AtomicReference<>();
        // Code sx0001, size 5, page 1; the expected request shows the code as SX0001, so the call
        // upper-cases it.
        FundTradeApi.getInstance(new ApiRequestQueue()).getNavHistory("sx0001", 5, 1,
                new HttpSubscriber<OptionalPage<PeNavHistoryItem>>() {
                    @Override
                    public void onNext(OptionalPage<PeNavHistoryItem> page) {
                        answer.set(page);
                    }
                });
        // Up to 500 rounds of a 10 ms sleep and a main-looper idle, about 5 s, before the null
        // check fails.
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer", answer.get());

        assertEquals("GET /private_fund/SX0001/nav/history?page=1&size=5", seenRequest.get());
        // items is a wrapped value holding the row list.
        List<PeNavHistoryItem> rows = answer.get().items.get();
        assertEquals(2, rows.size());
        // endDate stays the date string from the reply.
        assertEquals("2020-06-30", rows.get(0).endDate);
        assertEquals(0.0123, rows.get(0).rate, 1e-9);
        assertEquals(1.2194, rows.get(1).netValue, 1e-9);
        // An explicit null and an absent key both give null here.
        assertNull(rows.get(1).acNetValue);
        assertNull(rows.get(1).rate);
    }
}
