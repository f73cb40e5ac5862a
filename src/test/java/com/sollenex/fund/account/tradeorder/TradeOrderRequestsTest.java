/*
 * Checks the URL and the parsing of two FundTradeApi requests against a JDK HttpServer on a free
 * local port. startServer answers every path: the reserve list prefix gets a one-item page with
 * paging fields, and all other paths get a two-item contract list. The handler records each
 * request's method and URI in seenRequest. Each test sends its request through a new
 * ApiRequestQueue, and await then runs the main looper until the subscriber stores a value.
 */
package com.sollenex.fund.account.tradeorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sollenex.fund.commonlib.http.ApiRequestQueue;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.http.api.FundTradeApi;
import com.sollenex.fund.commonlib.model.ContractItem;
import com.sollenex.fund.commonlib.model.trade.PeOrder;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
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
 * The trade order list's two requests as TradeOrderListController makes them: the private fund
 * orders of one status, and all auto-invest contracts, against a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TradeOrderRequestsTest {
    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, hence the
     * AtomicReference; it keeps only the last request seen.
     */
    private final AtomicReference<String> seenRequest = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress later reports when the base
        // URL is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            seenRequest.set(exchange.getRequestMethod() + " " + uri);
            // Picks the body by path prefix; the URI string includes the query, so a reserve list
            // request with any query still matches.
            String body = uri.startsWith("/trade/reserve/list")
                    ? "{\"items\":[{\"plan_name\":\"Alpha\",\"amount\":1000000.0}],\"page\":1,\"max_page\":3}"
                    : "{\"items\":[{\"id\":7,\"order_id\":\"c-7\",\"fd_code\":\"000730\",\"status\":\"running\"},"
                    + "{\"id\":8,\"order_id\":\"c-8\",\"fd_code\":\"110011\",\"status\":\"draft\"}]}";
            // The content length passed to sendResponseHeaders is the UTF-8 byte count, so it
            // matches exactly what is written.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Points HttpClient at this server; this has to happen before any request is made.
        HttpClient.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // A zero delay frees the port at once between tests.
        server.stop(0);
    }

    /**
     * Polls up to 500 times, each time sleeping 10 ms and then running every task queued on the
     * main looper so a result delivered there can be stored; after about 5 s it fails with no
     * answer.
     */
    private static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer", answer.get());
        return answer.get();
    }

    @Test
    public void privateFundOrdersOfAStatusArriveAsAPage() throws Exception {
        final AtomicReference<PagedGroup<PeOrder>> answer = new AtomicReference<>();
        // Action processing and type pf are expected to appear in the query as
        // action=processing&atype=pf.
        FundTradeApi.getInstance(new ApiRequestQueue()).getReserveList("processing", "pf",
                new HttpSubscriber<PagedGroup<PeOrder>>() {
                    @Override
                    public void onNext(PagedGroup<PeOrder> page) {
                        answer.set(page);
                    }
                });
        PagedGroup<PeOrder> page = await(answer);

        assertEquals("GET /trade/reserve/list?action=processing&atype=pf", seenRequest.get());
        assertEquals(1, page.size());
        assertEquals("Alpha", page.get(0).planName);
        // max_page 3 from the reply is read as the page's max page, while page 1 holds the single
        // item.
        assertEquals(3, page.getMaxPage());
    }

    @Test
    public void allContractsAreAskedForWithoutAStatus() throws Exception {
        final AtomicReference<List<ContractItem>> answer = new AtomicReference<>();
        // No status argument, so the expected request is a plain GET /contract/list with no query.
        FundTradeApi.getInstance(new ApiRequestQueue()).getContracts(
                new HttpSubscriber<List<ContractItem>>() {
                    @Override
                    public void onNext(List<ContractItem> items) {
                        answer.set(items);
                    }
                });
        List<ContractItem> items = await(answer);

        assertEquals("GET /contract/list", seenRequest.get());
        assertEquals(2, items.size());
        // Index 1 is the draft contract; fd_code in the reply is read into fdCode.
        assertEquals("draft", items.get(1).status);
        assertEquals("110011", items.get(1).fdCode);
    }
}
