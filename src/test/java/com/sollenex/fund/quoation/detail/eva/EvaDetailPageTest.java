/*
 * Opens page 191 for index SH000300 through FundPages, against a MockWebServer. Its dispatcher
 * answers the PE history with one line and everything else with 500, PB history included, while
 * counting PB requests. Once the PE label shows, one tap on the PB tab must make one PB request,
 * end with loading not visible and leave the label container invisible. A second tap must send a
 * second request.
 */
package com.sollenex.fund.quoation.detail.eva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.quoation.FundPages;
import com.sollenex.fund.quoation.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The valuation detail page (191): its PE, PB and ROE tabs draw the index's history from the server. */
@RunWith(RobolectricTestRunner.class)
public class EvaDetailPageTest {
    /**
     * One server per test instance, shut down after each test.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void aFailedPbHistoryShowsNoPeLabelsAndTheTabLoadsAgain() throws Exception {
        final AtomicInteger pbAsked = new AtomicInteger();
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The prefix match also accepts any query that follows the index code.
                if (request.getPath().startsWith("/index_eva/pe_history/SH000300")) {
                    return new MockResponse().setBody("{\"index_eva_pe_growths\":[{\"pe\":11.2,\"ts\":1593360000000},{\"pe\":11.9,\"ts\":1593446400000}],"
                            + "\"horizontal_lines\":[{\"line_name\":\"机会值\",\"line_value\":10.5,\"line_color\":\"#33AA33\"}]}");
                }
                if (request.getPath().startsWith("/index_eva/pb_history/SH000300")) {
                    pbAsked.incrementAndGet();
                }
                // Every path other than the PE history fails with 500.
                return new MockResponse().setResponseCode(500);
            }
        };
        Bundle data = new Bundle();
        data.putString("id", "SH000300");
        XQFundActivity activity = FundPages.open(server, dispatcher,
                new Intent().putExtra("key_page_id", 191).putExtra("key_data", data));
        View root = activity.getWindow().getDecorView();
        // This label uses an ASCII colon; each round advances the looper 100 ms and sleeps 50 ms,
        // for up to 60 rounds.
        for (int i = 0; i < 60 && FundPages.findText(root, "机会值:10.50") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertNotNull(FundPages.findText(root, "机会值:10.50"));
        View labels = root.findViewById(R.id.label_container);
        View loading = root.findViewById(R.id.load_more_progress);

        root.findViewById(R.id.tv_tab_pb).performClick();
        // Waits until the PB request has arrived and loading is no longer visible, so the label
        // check below runs after the failure is handled.
        for (int i = 0; i < 60 && (pbAsked.get() < 1 || loading.getVisibility() == View.VISIBLE); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(1, pbAsked.get());
        // The container still holds the PE labels, so after the failed PB load it must be hidden
        // rather than show PE values under the PB tab.
        assertEquals(View.INVISIBLE, labels.getVisibility());

        // A second tap on the failed tab must send a new PB request, so the tab can load again.
        root.findViewById(R.id.tv_tab_pb).performClick();
        for (int i = 0; i < 60 && (pbAsked.get() < 2 || loading.getVisibility() == View.VISIBLE); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(2, pbAsked.get());
    }
}
