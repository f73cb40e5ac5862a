/*
 * Calls the API method for an index's related funds directly, without any page, against a local
 * HTTP server that always answers with the same two-row JSON array. The server records the method
 * and URI of the request. The test passes an HttpSubscriber whose onNext stores the parsed list,
 * then idles the main looper until that list arrives. It then checks the request path and the
 * fields of the second row. It runs under a plain Application.
 */
package com.sollenex.fund.quoation.detail.widget.landscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sollenex.fund.commonlib.http.ApiRequestQueue;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.http.api.TradeApi2;
import com.sollenex.fund.commonlib.model.fund.EvaRelatedFund;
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
 * The landscape valuation page's request: the funds tied to an evaluated index arrive as a list
 * of rows, against a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EvaRelatedFundsRequestTest {
    private HttpServer server;
    /**
     * Written on the server thread and read by the test; only the last request is kept.
     */
    private final AtomicReference<String> seenRequest = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seenRequest.set(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // Row order matters: the test reads index 1, so the second object is the one asserted.
            byte[] bytes = ("[{\"fd_code\":\"110020\",\"fd_name\":\"Index A\",\"one_year\":\"12.5\"},"
                    + "{\"fd_code\":\"000961\",\"fd_name\":\"Index B\",\"one_year\":\"-3.1\"}]").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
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

    @Test
    public void relatedFundsOfAnIndexArriveAsRows() throws Exception {
        // Stays null until onNext runs; the wait loop treats null as no answer yet.
        final AtomicReference<List<EvaRelatedFund>> answer = new AtomicReference<>();
        TradeApi2.getInstance(new ApiRequestQueue()).getEvaRelatedFunds("SH000300",
                new HttpSubscriber<List<EvaRelatedFund>>() {
                    @Override
                    public void onNext(List<EvaRelatedFund> funds) {
                        answer.set(funds);
                    }
                });
        // Up to 500 rounds of 10 ms, about 5 seconds. Idling the main looper lets a callback
        // delivered there run.
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The "no answer" message separates a timeout from a reply with the wrong content.
        assertNotNull("no answer", answer.get());

        // The index code passed to the call becomes the path segment between /index/ and
        // /eva/related, with no query string.
        assertEquals("GET /index/SH000300/eva/related", seenRequest.get());
        assertEquals(2, answer.get().size());
        assertEquals("000961", answer.get().get(1).getFdCode());
        // one_year stays the string "-3.1", sign included, so no number conversion takes place.
        assertEquals("-3.1", answer.get().get(1).getOneYear());
    }
}
