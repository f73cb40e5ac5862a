/*
 * Checks that TradeApi2.getTransformFundInfo asks about converting one fund into another and
 * parses the limits and the rule texts. The test creates its own JDK HttpServer on a free local
 * port. The server records the request and always returns one conversion object. The test then
 * polls the main looper until the subscriber stores the result, and stopServer stops the server
 * afterwards.
 */
package com.sollenex.fund.commonlib.http.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sollenex.fund.commonlib.http.ApiRequestQueue;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.model.TransformFundInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** What converting one fund into another allows, as the conversion page reads it, from a server on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransformFundInfoApiTest {
    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void theLimitsAndRulesOfAConversionAreRead() throws Exception {
        final AtomicReference<String> seen = new AtomicReference<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.set(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // max is fractional, riskLevel an integer, queryDate in milliseconds, and detail an
            // array of two HTML fragments that is read as a list.
            byte[] bytes = ("{\"fdName\":\"Alpha Bond\",\"targetFdCode\":\"000216\",\"targetFdName\":\"Beta Gold\","
                    + "\"riskLevel\":3,\"min\":10,\"max\":2500.5,\"minHold\":100,\"queryDate\":1600000000000,"
                    + "\"detail\":[\"<p>rule one</p>\",\"<p>rule two</p>\"]}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Set after the server starts and before the request.
        HttpClient.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());

        final AtomicReference<TransformFundInfo> answer = new AtomicReference<>();
        // The source code, target code and transaction account id map in order to code,
        // target_code and transaction_account_id in the query.
        TradeApi2.getInstance(new ApiRequestQueue()).getTransformFundInfo("000730", "000216", "T1",
                new HttpSubscriber<TransformFundInfo>() {
                    @Override
                    public void onNext(TransformFundInfo info) {
                        answer.set(info);
                    }
                });
        // Up to 500 rounds of a 10 ms sleep and a main-looper idle, about 5 s, before the null
        // check fails.
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer", answer.get());

        assertEquals("GET /v4/fund/order/convert/info?code=000730&target_code=000216&transaction_account_id=T1", seen.get());
        assertEquals("Beta Gold", answer.get().targetFdName);
        assertEquals(3, answer.get().riskLevel);
        // The fractional max is kept as 2500.5, within 1e-9.
        assertEquals(2500.5, answer.get().max, 1e-9);
        assertEquals(2, answer.get().detail.size());
    }
}
