/*
 * Exercises FundHttpManager's APIs against a JDK HttpServer on the loopback address. Before each
 * call a test sets the status and reply fields. The server's handler records the request as
 * "METHOD URI BODY" in seenRequest and answers with the current status and reply. await then runs
 * the main looper until the subscriber has stored a result. Which HttpSubscriber callback fires,
 * onNext, onRspError or onHttpError, is the main thing checked, along with the parsed fields.
 */
package com.sollenex.fund.commonlib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.model.AccountAndCards;
import com.sollenex.fund.commonlib.model.InnerMsg;
import com.sollenex.fund.commonlib.model.ShareTrade;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The fund HTTP manager's APIs against a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FundHttpManagerTest {
    /**
     * Created in startServer and stopped in stopServer, so every test method gets its own port.
     */
    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, so it is held in an
     * AtomicReference.
     */
    private final AtomicReference<String> seenRequest = new AtomicReference<>();
    /**
     * Both fields are volatile because the handler thread reads them; they default to a 200 reply
     * of "{}".
     */
    private volatile int status = 200;
    private volatile String reply = "{}";

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" matches every request path.
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads the request body until read returns -1; with a 1024-byte buffer, read never
            // returns 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            // With an empty body the record ends in a space, for example "GET
            // /user/messages?size=20&page=2 ".
            seenRequest.set(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + body.toString("UTF-8"));
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // The headers must go out before the body. A fixed length is passed here; a length of
            // 0 would mean chunked encoding, but every reply in these tests is non-empty.
            exchange.sendResponseHeaders(status, bytes.length);
            // Closing the response stream ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The base URL uses the port the system chose above.
        HttpClient.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once.
        server.stop(0);
    }

    /** Runs the main looper until the subscriber has its answer. */
    private static void await(AtomicReference<?> answer) throws InterruptedException {
        // Each round sleeps 10 ms for the network thread, then runs the main looper's queued
        // tasks. After 500 rounds, about 5 s, the assertion below fails with "no answer".
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer", answer.get());
    }

    @Test
    public void fetchesAPageOfMessagesFromTheServer() throws Exception {
        // page, max_page and total become 2, 5 and 31 through the PagedGroup getters checked
        // below.
        reply = "{\"items\":[{\"id\":\"7\",\"title\":\"到账提醒\"},{\"id\":\"8\",\"title\":\"分红\"}],"
                + "\"page\":2,\"max_page\":5,\"total\":31}";
        final AtomicReference<PagedGroup<InnerMsg>> answer = new AtomicReference<>();
        // The arguments 20 and 2 appear in the request as size=20&page=2.
        FundHttpManager.getInstance().getFundHttpApi().fetchMessages(20, 2, new HttpSubscriber<PagedGroup<InnerMsg>>() {
            @Override
            public void onNext(PagedGroup<InnerMsg> messages) {
                answer.set(messages);
            }
        });
        await(answer);

        assertEquals("GET /user/messages?size=20&page=2 ", seenRequest.get());
        PagedGroup<InnerMsg> messages = answer.get();
        assertEquals(2, messages.size());
        assertEquals("到账提醒", messages.get(0).title);
        assertEquals("8", messages.get(1).id);
        assertEquals(2, messages.getCurrentPage());
        assertEquals(5, messages.getMaxPage());
        assertEquals(31, messages.getTotalCount());
    }

    @Test
    public void anErrorReplyOfTheServerGoesToOnRspError() throws Exception {
        // A 400 whose body carries error_code and error_description is expected in onRspError with
        // those two values, not in onHttpError.
        status = 400;
        reply = "{\"error_code\":60001,\"error_description\":\"登录已过期\"}";
        final AtomicReference<String> answer = new AtomicReference<>();
        // Each callback stores a different string, so a wrong route shows which callback fired.
        FundHttpManager.getInstance().getCacheApi().loadShareTrade("003003", new HttpSubscriber<ShareTrade>() {
            @Override
            public void onNext(ShareTrade trade) {
                answer.set("next");
            }

            @Override
            public void onRspError(int code, String msg) {
                answer.set(code + " " + msg);
            }

            @Override
            public void onHttpError(VolleyError error) {
                answer.set("http");
            }
        });
        await(answer);
        assertEquals("60001 登录已过期", answer.get());
    }

    @Test
    public void anErrorCodeInAGoodReplyIsAnErrorTooButZeroIsNot() throws Exception {
        // error_code 0 counts as success, so onNext receives the parsed fields.
        reply = "{\"error_code\":0,\"amount\":12.5,\"text\":\"分享\"}";
        final AtomicReference<ShareTrade> trade = new AtomicReference<>();
        FundHttpManager.getInstance().getCacheApi().loadShareTrade("003003", new HttpSubscriber<ShareTrade>() {
            @Override
            public void onNext(ShareTrade value) {
                trade.set(value);
            }
        });
        await(trade);
        assertEquals(12.5, trade.get().amount, 0);
        assertEquals("分享", trade.get().text);

        // The status is still the default 200, but error_code 40002 routes to onRspError. The null
        // description is concatenated as "null", giving "40002 null".
        reply = "{\"error_code\":40002,\"error_description\":null}";
        final AtomicReference<String> error = new AtomicReference<>();
        FundHttpManager.getInstance().getCacheApi().loadShareTrade("003003", new HttpSubscriber<ShareTrade>() {
            @Override
            public void onRspError(int code, String msg) {
                error.set(code + " " + msg);
            }
        });
        await(error);
        assertEquals("40002 null", error.get());
    }

    @Test
    public void aFailedRequestWithoutAnErrorReplyGoesToOnHttpError() throws Exception {
        // A 502 with an HTML body that carries no error code is expected in onHttpError, carrying
        // the status.
        status = 502;
        reply = "<html>bad gateway</html>";
        final AtomicReference<VolleyError> answer = new AtomicReference<>();
        FundHttpManager.getInstance().getFundHttpApi().markMessagesRead(new HttpSubscriber<Object>() {
            @Override
            public void onHttpError(VolleyError error) {
                answer.set(error);
            }

            @Override
            public void onRspError(int code, String msg) {
                // A VolleyError built from a message has no networkResponse, so if this callback
                // fired, the status check below could not pass.
                answer.set(new VolleyError("rsp " + code));
            }
        });
        await(answer);
        assertEquals(502, answer.get().networkResponse.statusCode);
        // startsWith, because the record also ends with whatever body the POST carried.
        assertTrue(seenRequest.get().startsWith("POST /user/messages/read"));
    }

    @Test
    public void fetchesTheAccountWithItsBankCards() throws Exception {
        // The bank card's snake_case bank_name is read through getBank_name below.
        reply = "{\"user\":{\"uid\":\"1001\",\"realname\":\"张三\"},"
                + "\"bankcards\":[{\"uid\":\"1001\",\"bank_name\":\"工商银行\"}]}";
        final AtomicReference<AccountAndCards> answer = new AtomicReference<>();
        FundHttpManager.getInstance().getSearchApi().getAccountAndCards(new HttpSubscriber<AccountAndCards>() {
            @Override
            public void onNext(AccountAndCards value) {
                answer.set(value);
            }
        });
        await(answer);

        assertEquals("GET /account/bankcards ", seenRequest.get());
        assertEquals("张三", answer.get().user.getRealname());
        assertEquals(1, answer.get().bankcards.size());
        assertEquals("工商银行", answer.get().bankcards.get(0).getBank_name());
    }
}
