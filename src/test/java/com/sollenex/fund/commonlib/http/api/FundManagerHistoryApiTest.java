/*
 * Checks that TradeApi2.getFundManagerHistory asks for a fund's manager history by its code and
 * parses each manager term. The server is created inside the test itself, and stopServer stops it
 * afterwards. The handler records the request and returns two terms: the first has resi_date 0 and
 * a cp_rate, and the second has a real resi_date and no cp_rate.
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
import com.sollenex.fund.commonlib.model.fund.FundManagerHistoryRsp;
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

/** The managers a fund has had, as the fund manager tab lists them, from a server on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FundManagerHistoryApiTest {
    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void eachTermIsReadWithItsDatesAndReturn() throws Exception {
        final AtomicReference<String> seen = new AtomicReference<>();
        // Port 0 lets the system pick a free local port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.set(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // Dates are millisecond timestamps; the second term has no cp_term or cp_rate keys at
            // all.
            byte[] bytes = ("{\"items\":[{\"name\":\"Li Wei\",\"cp_term\":\"3年2天\",\"post_date\":1420070400000,"
                    + "\"resi_date\":0,\"cp_rate\":12.5},{\"name\":\"Wang Fang\",\"post_date\":1262304000000,"
                    + "\"resi_date\":1420070400000}]}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Must run after the server starts and before the request, so the API reaches this server.
        HttpClient.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());

        final AtomicReference<FundManagerHistoryRsp> answer = new AtomicReference<>();
        TradeApi2.getInstance(new ApiRequestQueue()).getFundManagerHistory("000730",
                new HttpSubscriber<FundManagerHistoryRsp>() {
                    @Override
                    public void onNext(FundManagerHistoryRsp rsp) {
                        answer.set(rsp);
                    }
                });
        // Up to 500 rounds of a 10 ms sleep followed by an idle of the main looper, where the
        // result can be delivered, about 5 s in all.
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer", answer.get());

        // The fund code goes into the path: 000730 gives /fund/000730/manager/history.
        assertEquals("GET /fund/000730/manager/history", seen.get());
        FundManagerHistoryRsp.ItemsBean current = answer.get().getItems().get(0);
        assertEquals("Li Wei", current.getName());
        // A zero resi_date is kept as 0.
        assertEquals(0L, current.getResi_date());
        assertEquals(12.5, current.getCp_rate(), 1e-9);
        // A missing cp_rate parses to null, so its getter returns a boxed type.
        assertNull(answer.get().getItems().get(1).getCp_rate());
    }
}
