/*
 * Checks that TradeApi2.getNavHistory sends one paged request for a fund's net value history and
 * parses the reply into an OptionalPage. startServer runs a JDK HttpServer on a free local port.
 * The handler records each request and always returns two rows, the second with a null percentage.
 * The test then polls the main looper until its subscriber stores the page.
 */
package com.sollenex.fund.commonlib.http.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sollenex.fund.commonlib.http.ApiRequestQueue;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.model.NavHistoryItem;
import com.sollenex.fund.commonlib.model.OptionalPage;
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
import java.util.concurrent.atomic.AtomicReference;

/**
 * A public fund's net value history, one page as the fund detail's history list asks for it,
 * against a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NavHistoryApiTest {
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
            // nav and percentage are sent as JSON strings, and the second row's percentage is an
            // explicit null.
            byte[] bytes = ("{\"items\":[{\"date\":\"2020-06-30\",\"nav\":\"1.2345\",\"percentage\":\"0.51\"},"
                    + "{\"date\":\"2020-06-29\",\"nav\":\"1.2282\",\"percentage\":null}],\"currentPage\":2}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Points the client at this server after it starts and before any request.
        HttpClient.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void onePageOfAFundsNetValuesIsReadWithItsDays() throws Exception {
        final AtomicReference<OptionalPage<NavHistoryItem>> answer = new AtomicReference<>();
        // The arguments are the code, size 20 and page 2; the expected query orders them as
        // page=2&size=20.
        TradeApi2.getInstance(new ApiRequestQueue()).getNavHistory("000730", 20, 2,
                new HttpSubscriber<OptionalPage<NavHistoryItem>>() {
                    @Override
                    public void onNext(OptionalPage<NavHistoryItem> page) {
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

        assertEquals("GET /fund/000730/nav/history?page=2&size=20", seenRequest.get());
        // The page's items and each row's fields are wrapped values that are read with get().
        assertEquals(2, answer.get().items.get().size());
        assertEquals("1.2345", answer.get().items.get().get(0).nav.get());
        // The null percentage parses to an absent value.
        assertEquals(false, answer.get().items.get().get(1).percentage.isPresent());
    }
}
