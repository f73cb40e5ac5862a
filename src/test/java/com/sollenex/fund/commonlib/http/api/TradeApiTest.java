/*
 * Checks two requests against one JDK HttpServer whose answer each test sets: the product info
 * request of TradeApi and the account request of UserAccountApi. The handler sends whatever status
 * and reply hold when the request arrives, and it records the method and URI. A test sets both
 * before it calls the API, and await then polls the main looper until the subscriber stores a
 * value. Both tests use the queue field, one ApiRequestQueue per test instance.
 */
package com.sollenex.fund.commonlib.http.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.sollenex.fund.commonlib.http.ApiRequestQueue;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.model.Account;
import com.sollenex.fund.commonlib.model.appconf.ProductInfo;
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
 * Requests of the app configuration and the trade account, against a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TradeApiTest {
    private HttpServer server;
    private final AtomicReference<String> seenRequest = new AtomicReference<>();
    /**
     * volatile because the test thread writes it and the server thread reads it; it stays 200
     * unless a test sets it.
     */
    private volatile int status = 200;
    /**
     * The body sent back for every request; each test sets it before its call.
     */
    private volatile String reply = "{}";
    private final ApiRequestQueue queue = new ApiRequestQueue();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seenRequest.set(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // reply is read when the request arrives, so a value set after startServer but before
            // the call is the one that gets sent.
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // The length is the UTF-8 byte count, which for the Chinese description is more than
            // its character count.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        HttpClient.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Up to 500 rounds of a 10 ms sleep and a main-looper idle, about 5 s, then fails with no
     * answer.
     */
    private static void await(AtomicReference<?> answer) throws InterruptedException {
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer", answer.get());
    }

    @Test
    public void fetchesTheProductTypesChangedSinceATimestamp() throws Exception {
        // Each product nests its fields under item; the type and fdStatus are checked below.
        reply = "{\"timestamp\":1600000000,\"products\":[{\"type\":\"fund\",\"code\":\"000730\","
                + "\"item\":{\"fdStatus\":1,\"fdCode\":\"000730\"}}]}";
        final AtomicReference<ProductInfo> answer = new AtomicReference<>();
        // The since-timestamp 1500000000 is expected in the query unchanged.
        TradeApi.getInstance(queue).getProductInfo(1500000000L, new HttpSubscriber<ProductInfo>() {
            @Override
            public void onNext(ProductInfo info) {
                answer.set(info);
            }
        });
        await(answer);

        assertEquals("GET /app/product_info?timestamp=1500000000", seenRequest.get());
        assertEquals(1600000000L, answer.get().timestamp);
        assertEquals("fund", answer.get().products.get(0).type);
        assertEquals(1, answer.get().products.get(0).item.fdStatus);
    }

    @Test
    public void theAccountRequestReportsTheServersErrorCode() throws Exception {
        // A 401 reply with an error_code body; the test expects it to arrive through onRspError
        // with the body's code and description, not as an HTTP error.
        status = 401;
        reply = "{\"error_code\":400016,\"error_description\":\"请先登录\"}";
        final AtomicReference<String> answer = new AtomicReference<>();
        UserAccountApi.getInstance(queue).getAccount(new HttpSubscriber<Account>() {
            @Override
            public void onNext(Account account) {
                // Each callback stores a different string, so the final assertion shows which path
                // the reply took.
                answer.set("next");
            }

            @Override
            public void onRspError(int code, String msg) {
                answer.set(code + " " + msg);
            }

            @Override
            public void onHttpError(VolleyError error) {
                answer.set("http " + error);
            }
        });
        await(answer);

        assertEquals("GET /account", seenRequest.get());
        // The code and the description are joined by one space.
        assertEquals("400016 请先登录", answer.get());
    }
}
