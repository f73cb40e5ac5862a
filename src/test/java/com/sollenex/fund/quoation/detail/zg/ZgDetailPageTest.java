/*
 * Opens a private-fund link and goes through the promise dialog against a MockWebServer. The
 * dispatcher records every request and answers three paths; anything else gets a 404. Because the
 * account reply carries pbf_promise false, the page shows a PromiseDialog first. The test waits
 * for that dialog to be the latest one shown, clicks its confirm button, then searches the
 * recorded requests until a qualification request appears. Finally it checks that request's form
 * body.
 */
package com.sollenex.fund.quoation.detail.zg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.quoation.FundPages;
import com.sollenex.fund.quoation.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A pbf link opens the pbf page; an investor who has not made the pbf promise is shown it first,
 * and confirming it sends the promise for the product (type 5).
 */
@RunWith(RobolectricTestRunner.class)
public class ZgDetailPageTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Thread-safe because the dispatcher adds requests on the server's thread while the test loops
     * over the list; a CopyOnWriteArrayList never throws ConcurrentModificationException while it
     * is being iterated.
     */
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void anUnconfirmedInvestorConfirmsThePromiseFirst() throws Exception {
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // An exact match, so this branch would not answer the path if a query string were
                // added to it.
                if (request.getPath().equals("/private_fund/Z0001")) {
                    return new MockResponse().setBody("{\"fd_code\":\"Z0001\",\"name\":\"Harbor Pbf One\","
                            + "\"rate_type\":\"1\",\"fd_status\":\"1\"}");
                }
                if (request.getPath().equals("/account")) {
                    // pbf_promise false is the unconfirmed-investor case this test is about.
                    return new MockResponse().setBody("{\"openTrade\":true,\"risk_status\":true,\"pbf_promise\":false}");
                }
                // A prefix match, so the branch answers whatever query follows the path.
                if (request.getPath().startsWith("/private_fund/qualification")) {
                    return new MockResponse().setBody("{\"data\":\"ok\"}");
                }
                return new MockResponse().setResponseCode(404);
            }
        };
        XQFundActivity activity = FundPages.open(server, dispatcher,
                new Intent().putExtra("key_open_url", "https://funds.example/topics"));
        // Signing in happens before the link is opened.
        FundPages.signIn();
        FundPages.openUrl(activity, "https://funds.example/pbf/Z0001", new Bundle());
        // Each round moves the main looper's clock on by 100 ms and sleeps 50 ms of real time so
        // the server thread can answer; after 60 rounds it gives up, and the assert below reports
        // what was found.
        for (int i = 0; i < 60 && !(ShadowDialog.getLatestDialog() instanceof PromiseDialog); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        Dialog promise = ShadowDialog.getLatestDialog();
        // The failure message prints whichever dialog was found instead, or null.
        assertTrue(String.valueOf(promise), promise instanceof PromiseDialog);
        promise.findViewById(R.id.btn_confirm).performClick();
        String sent = null;
        for (int i = 0; i < 60 && sent == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            for (RecordedRequest request : requests) {
                if (request.getPath().startsWith("/private_fund/qualification")) {
                    // Okio's readUtf8 consumes the buffer. The loop stops as soon as a body has
                    // been captured, and if several requests match in one pass, the last one's
                    // body is kept.
                    sent = request.getBody().readUtf8();
                }
            }
        }
        // Both fields must appear in the form-encoded body: the fund code from the link and type
        // 5.
        assertTrue(String.valueOf(sent), sent != null && sent.contains("fd_code=Z0001") && sent.contains("type=5"));
    }
}
