/*
 * Opens F10IndustryListActivity against a MockWebServer that QuoteCenterListScreensTest.serve
 * loads with bodies by path. The first test binds one ConceptListAdapter row and taps its name;
 * the second calls F10IndustryListActivity.start directly. The first checks the extras, the row
 * order and both requests: stocks by industry code, then one batch quote for the returned symbols.
 * The second maps no bodies and waits for the empty view. stop runs after each test, clearing the
 * server URL in AppConfig and shutting the server down.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.R;
import com.sollenex.android.stock.adapter.ConceptListAdapter;
import com.sollenex.android.stockmodule.model.HSF10ConceptDetail;
import com.sollenex.android.stockmodule.quotecenter.activity.QuoteCenterListScreensTest;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The older industry list opens from a concept row's name (ConceptListAdapter) and lists the
 * industry's stocks with their quotes, the highest percent first and suspended ones last; a failed
 * stock list shows the empty view.
 */
@RunWith(RobolectricTestRunner.class)
public class F10IndustryListActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server and request
     * queue.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        // AppConfig is a singleton, so the URL is reset to null before the server stops, and later
        // tests do not keep the address of this server.
        com.sollenex.android.config.AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    /**
     * Builds one batch-quote item; chg repeats the percent, and status is passed through, with 2
     * used below for the stock shown as suspended.
     */
    private static String quote(String symbol, String name, double current, double percent, int status) {
        return "{\"quote\":{\"symbol\":\"" + symbol + "\",\"name\":\"" + name + "\",\"current\":" + current
                + ",\"percent\":" + percent + ",\"chg\":" + percent + ",\"status\":" + status + "}}";
    }

    /** Binds one concept row and taps its name, as the concept list does. */
    private static Intent openFromConceptRow(Activity host) {
        // The real adapter is driven with a single row, so the intent checked is the one a concept
        // row's name tap starts.
        ConceptListAdapter adapter = new ConceptListAdapter(host);
        HSF10ConceptDetail concept = new HSF10ConceptDetail();
        concept.setConceptName("银行");
        concept.setIndCode("BK0475");
        concept.setPercent(1.5);
        ArrayList<HSF10ConceptDetail> concepts = new ArrayList<>();
        concepts.add(concept);
        adapter.setConceptDetails(concepts);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.name_root).performClick();
        // peekNextStartedActivity returns the recorded intent without removing it; the activity
        // has not been launched yet.
        return Shadows.shadowOf(host).peekNextStartedActivity();
    }

    @Test
    public void aConceptRowOpensItsIndustryWithTheStocksByPercent() throws Exception {
        QuoteCenterListScreensTest.serve(server, Map.of(
                "/v5/stock/forum/stocks", "{\"data\":{\"items\":[{\"symbol\":\"SH600000\"},{\"symbol\":\"SZ000001\"},{\"symbol\":\"SH601398\"}]}}",
                "/v5/stock/batch/quote", "{\"data\":{\"items\":["
                        + quote("SH600000", "浦发银行", 10.5, 1.2, 1) + ","
                        + quote("SZ000001", "平安银行", 12.3, 3.4, 1) + ","
                        + quote("SH601398", "工商银行", 5.1, 0, 2) + "]}}"));
        Activity host = QuoteCenterListScreensTest.host();
        Intent started = openFromConceptRow(host);
        assertEquals("BK0475", started.getStringExtra("extra_ind_code"));
        assertEquals("银行", started.getStringExtra("extra_ind_name"));

        // The recorded intent is launched, and the visible texts are returned once 工商银行 shows,
        // which means the quotes have been merged.
        ArrayList<String> texts = QuoteCenterListScreensTest.openStartedAndWaitFor(host, "工商银行");
        assertTrue(texts.toString(), texts.contains("3.40%"));
        // rows by percent, highest first; the suspended stock last, its percent "停牌"
        int ping = texts.indexOf("平安银行");
        int pufa = texts.indexOf("浦发银行");
        int gongshang = texts.indexOf("工商银行");
        assertTrue(texts.toString(), ping >= 0 && ping < pufa && pufa < gongshang);
        assertTrue(texts.toString(), texts.contains("停牌"));

        boolean askedByCode = false;
        boolean askedQuotes = false;
        RecordedRequest request;
        // takeRequest returns null once no request arrives within one second, which ends the loop
        // after the queue is drained.
        while ((request = server.takeRequest(1, TimeUnit.SECONDS)) != null) {
            String path = request.getRequestUrl().encodedPath();
            if (path.startsWith("/v5/stock/forum/stocks")) {
                askedByCode |= "BK0475".equals(request.getRequestUrl().queryParameter("ind_code"));
            } else if (path.startsWith("/v5/stock/batch/quote")) {
                // The symbols go out as one comma-joined query value, in the order the stock list
                // returned them.
                askedQuotes |= "SH600000,SZ000001,SH601398".equals(request.getRequestUrl().queryParameter("symbol"));
            }
        }
        assertTrue(askedByCode);
        assertTrue(askedQuotes);
    }

    @Test
    public void aFailedStockListShowsTheEmptyView() throws Exception {
        // An empty map gives the server no bodies, so the stock list request does not succeed.
        QuoteCenterListScreensTest.serve(server, Map.of());
        Activity host = QuoteCenterListScreensTest.host();
        F10IndustryListActivity.start(host, "BK0475", "银行");
        // getNextStartedActivity removes the intent from the recorded list as it reads it, unlike
        // the peek above.
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(F10IndustryListActivity.class, started).setup().get();
        View empty = activity.findViewById(R.id.empty_data_ll);
        // Up to 300 rounds, each a 10 ms sleep for background work plus 20 ms of main-looper time,
        // so the wait ends after roughly 3 s of wall time even if the view never shows.
        for (int i = 0; i < 300 && empty.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(20));
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.f10_industry_list_view).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
