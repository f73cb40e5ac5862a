/*
 * Opens the AIP ranking through a link whose extra data carries type "aip", against a
 * MockWebServer. The dispatcher records each requested path and answers the filter configuration
 * and the fund list; anything else gets a 404. The test waits until the one listed fund's name
 * appears anywhere in the window. It then checks that the configuration request carried type=aip,
 * that the ranking title text is shown and that the fund is listed.
 */
package com.sollenex.fund.quoation.rank;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.quoation.FundPages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The AIP ranking link opens the AIP ranking under its own title: it asks for the AIP ranking's
 * categories and lists the funds of the first category.
 */
@RunWith(RobolectricTestRunner.class)
public class AIPRankPageTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Full paths with their query strings are kept, so a parameter can be checked in the assert
     * below.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void theAipRankingListsTheServersFunds() throws Exception {
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                // One category with key "gp" and one order with key "1y" marked default by df.
                if (request.getPath().startsWith("/v3/filter/conf")) {
                    return new MockResponse().setBody("{\"typeModel\":[{\"name\":\"Stock\",\"k\":\"gp\"}],"
                            + "\"orderModel\":[{\"name\":\"1 year\",\"k\":\"1y\",\"df\":true}]}");
                }
                if (request.getPath().startsWith("/v3/filter/all")) {
                    return new MockResponse().setBody("{\"items\":[{\"fdCode\":\"000216\",\"fdName\":\"Harbor Gold ETF\","
                            + "\"nav_grl1y\":\"5.5\"}],\"currentPage\":1,\"totalPages\":1}");
                }
                return new MockResponse().setResponseCode(404);
            }
        };
        XQFundActivity activity = FundPages.open(server, dispatcher,
                new Intent().putExtra("key_open_url", "https://funds.example/topics"));
        // the type as a link's query hands it on
        Bundle data = new Bundle();
        // The bundle entry plays the part of the link's query parameter.
        data.putString("type", "aip");
        FundPages.openUrl(activity, "https://funds.example/aiprank", data);
        View root = activity.getWindow().getDecorView();
        // Stops as soon as the fund name is found in the decor view's tree, or after 60 rounds.
        for (int i = 0; i < 60 && FundPages.findText(root, "Harbor Gold ETF") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // On failure the message lists every path requested.
        assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.startsWith("/v3/filter/conf") && p.contains("type=aip")));
        // The page title is matched as literal text.
        assertNotNull(FundPages.findText(root, "定投排行"));
        assertNotNull(FundPages.findText(root, "Harbor Gold ETF"));
    }
}
