/*
 * Calls the app's request manager directly against a local HttpServer that answers every path with
 * the current answer field and queues each request's URI and body. Each test sets the answer
 * first, makes a blocking call, and then polls the queue to check what was sent. The three tests
 * cover a parsed list, an error answer turned into ApiException, and how a success flag is read.
 */
package com.sollenex.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.exception.ApiException;
import com.sollenex.android.model.StockGroupInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The blocking API calls of the older screens, against a local API.
 */
@RunWith(RobolectricTestRunner.class)
public class SnowBallApiCallsTest {
    /**
     * Started fresh before each test on a free port.
     */
    private HttpServer server;
    /**
     * Filled on the server's handler thread and read by the test thread, so a blocking queue with
     * timed polls hands over each request.
     */
    private final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();
    /**
     * Written by the test thread and read on the server thread, hence volatile.
     */
    private volatile String answer = "{}";

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context receives every path, so one handler serves all calls.
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // Records each request as its URI, a space, then its body text.
                requests.add(exchange.getRequestURI() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        SnowBallClient.apiBase = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The blocking client is taken from the application, which must be a SnowBallApplication here.
     */
    private SnowBallClient client() {
        return ((SnowBallApplication) RuntimeEnvironment.getApplication()).getRequestManager();
    }

    @Test
    public void readsTheStockGroupsAStockIsIn() throws Exception {
        // Each group's include flag becomes its checked state.
        answer = "{\"groups\":[{\"id\":3,\"name\":\"港股\",\"include\":true},{\"id\":4,\"name\":\"美股\",\"include\":false}]}";
        List<StockGroupInfo> groups = client().getStockGroupInfos("00700");
        // Polls up to 5 seconds for the recorded request; the stock code goes in the query.
        assertTrue(requests.poll(5, TimeUnit.SECONDS).startsWith("/stocks/portfolio/stockgroups.json?code=00700"));
        assertEquals(2, groups.size());
        assertEquals("港股", groups.get(0).mName);
        assertTrue(groups.get(0).mIsChecked);
        assertFalse(groups.get(1).mIsChecked);
    }

    @Test
    public void anAnswerWithAnErrorCodeFailsWithThatCode() throws Exception {
        // An answer carrying error_code fails the call even with status 200.
        answer = "{\"error_code\":\"23002\",\"error_description\":\"分组已满\"}";
        try {
            client().updateFriendshipGroups(5L, java.util.Collections.singleton(8L));
            fail();
        } catch (ApiException e) {
            // The exception keeps the code and uses the description as its message.
            assertEquals("23002", e.getErrorCode());
            assertEquals("分组已满", e.getMessage());
        }
        // the request named the person and the groups
        String request = requests.poll(5, TimeUnit.SECONDS);
        // The body names the person as uid and the groups as a gids array.
        assertTrue(request, request.contains("\"uid\":5") && request.contains("\"gids\":[8]"));
    }

    @Test
    public void anAnswerWithoutSuccessCountsAsDoneAndFalseAsFailed() throws Exception {
        answer = "{}";
        // An answer without a success field counts as done.
        assertTrue(client().deletePortfolio("SH600000"));
        answer = "{\"success\":false}";
        // An explicit false success returns false instead of throwing.
        assertFalse(client().deletePortfolio("SH600000"));
        answer = "not json";
        try {
            client().deletePortfolio("SH600000");
            fail();
        } catch (ApiException e) {
            // An unparsable answer throws an ApiException with no error code.
            assertEquals(null, e.getErrorCode());
        }
    }
}
