/*
 * Drives PlanDetailPresenter on its own, with a stub view, against a JDK HttpServer that answers
 * every path with one manager body. loadDetail() asks for the manager of the code in the
 * arguments. The stub's showItems copies the list it is given, and the test polls for that copy
 * while idling the main looper. The items must be the manager header followed by a title row.
 */
package com.sollenex.fund.quoation.detail.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.quoation.detail.feed.ManagerHeaderAdapter;
import com.sollenex.fund.quoation.detail.feed.TitleAdapter;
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import rx.Subscriber;

/**
 * A plan manager's page: the manager detail, fetched for the plan code, becomes the list's header
 * with the title row under it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlanDetailPresenterTest {
    /**
     * The JDK server is created fresh before each test and stopped after it.
     */
    private HttpServer server;
    /**
     * Set on the server's handler thread and read by the test thread, so it is an AtomicReference.
     */
    private final AtomicReference<String> seenRequest = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 asks the system for a free port, and a backlog of 0 leaves the queue length to
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" catches every path, so any request the presenter makes gets the manager
        // body, and the last URI is kept.
        server.createContext("/", exchange -> {
            seenRequest.set(exchange.getRequestURI().toString());
            byte[] bytes = ("{\"manager_name\":\"Li Wei\",\"xq_id\":\"8812\",\"produce\":\"Ten years of bonds\","
                    + "\"opinions\":[{\"opinion\":\"Stay with short bonds\",\"plan_code\":\"CSI1033\"}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // The length is the UTF-8 byte count, which sendResponseHeaders needs for a
            // fixed-length body.
            exchange.sendResponseHeaders(200, bytes.length);
            // Closing the body stream ends the exchange, so the client sees a complete response.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The base URL points at the port the system chose.
        HttpClient.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void theManagerDetailBecomesTheHeaderAboveTheTitleRow() throws Exception {
        Bundle args = new Bundle();
        args.putString("key_code", "CSI1033");
        // The plan code reaches the presenter only through the key_code argument.
        PlanDetailPresenter presenter = new PlanDetailPresenter(args);
        final AtomicReference<List<Object>> shown = new AtomicReference<>();
        // Only showItems records anything, and paging calls are ignored, so the test sees just the
        // item list.
        presenter.attachView(new PlanContract.View2() {
            @Override
            public void showItems(List<Object> items) {
                // The list is copied, so later changes by the presenter to the same list don't
                // alter what the test checks.
                shown.set(new ArrayList<>(items));
            }

            @Override
            public void addPageSubscription(Subscriber subscriber) {
            }

            @Override
            public void setCurrentPage(int currentPage) {
            }

            @Override
            public void setTotalItems(int totalItems) {
            }
        });
        presenter.loadDetail();
        // Up to 500 rounds of a 10 ms sleep and a looper idle, about five seconds, since the
        // answer comes from the server thread and results are handed over through the main looper.
        for (int i = 0; i < 500 && shown.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Object> items = shown.get();
        assertNotNull("no answer", items);
        // Only the end of the URI is checked, so the presenter's path and any earlier query
        // parameters may vary.
        assertTrue(seenRequest.get().endsWith("plan_code=CSI1033"));
        // Exactly two items: the manager header and then the title row.
        assertEquals(2, items.size());
        ManagerHeaderAdapter.Manager manager = (ManagerHeaderAdapter.Manager) items.get(0);
        assertEquals("Li Wei", manager.managerName);
        // The body's produce field becomes the manager's intro.
        assertEquals("Ten years of bonds", manager.intro);
        // The first opinion keeps its text from the body's opinions array.
        assertEquals("Stay with short bonds", manager.opinions.get(0).opinion);
        assertTrue(items.get(1) instanceof TitleAdapter.TitleItem);
    }
}
