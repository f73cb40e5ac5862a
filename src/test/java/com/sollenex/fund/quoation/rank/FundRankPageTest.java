/*
 * Opens the fund ranking link against a MockWebServer that serves the ranking's configuration and
 * fund list; only the list requests are recorded, in the order they arrive. The first test checks
 * that the first list request uses the first category and the default order, and that the growth
 * is shown rounded. The second test serves a full first page of 20 funds out of 3 pages. It clicks
 * the one-month column header, which brings a request with order=asc, then triggers load-more on
 * that list's refresh layout. It expects page 2 with the same category, order and direction.
 */
package com.sollenex.fund.quoation.rank;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.quoation.FundPages;
import com.sollenex.fund.quoation.R;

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
 * The ranking link opens the fund ranking (the index ranking first): it asks for the ranking's
 * categories and orders, then for the first page of the first category in the default order, and
 * lists the funds of the answer with their growth in that period.
 */
@RunWith(RobolectricTestRunner.class)
public class FundRankPageTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Index 0 is the first list request; both tests read or search it in arrival order.
     */
    private final List<String> rankRequests = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void theRankingListsTheServersFunds() throws Exception {
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/v3/filter/conf")) {
                    // Two categories with "kj" first, and two orders with "1m" marked default.
                    return new MockResponse().setBody("{\"typeModel\":[{\"name\":\"Broad\",\"k\":\"kj\"},"
                            + "{\"name\":\"Sector\",\"k\":\"hy\"}],"
                            + "\"orderModel\":[{\"name\":\"1 month\",\"k\":\"1m\",\"df\":true},{\"name\":\"1 year\",\"k\":\"1y\"}]}");
                }
                if (request.getPath().startsWith("/v3/filter/all")) {
                    rankRequests.add(request.getPath());
                    return new MockResponse().setBody("{\"items\":[{\"fdCode\":\"000216\",\"fdName\":\"Harbor Gold ETF\","
                            + "\"nav_grl1m\":\"3.456\",\"nav_grl1y\":\"-1.2\"}],\"currentPage\":1,\"totalPages\":1}");
                }
                return new MockResponse().setResponseCode(404);
            }
        };
        XQFundActivity activity = FundPages.open(server, dispatcher,
                new Intent().putExtra("key_open_url", "https://funds.example/ranklist"));
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 60 && FundPages.findText(root, "Harbor Gold ETF") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The first category in the reply, "kj", and the default order, "1m", make up the first
        // list request.
        assertTrue(rankRequests.toString(), rankRequests.get(0).contains("type=kj"));
        assertTrue(rankRequests.get(0), rankRequests.get(0).contains("order_by=1m"));
        assertTrue(FundPages.findText(root, "Harbor Gold ETF") != null);
        // Worked number: nav_grl1m "3.456" is shown rounded to two decimals with a sign, as
        // "+3.46%".
        assertTrue(FundPages.findText(root, "+3.46%") != null);
    }

    @Test
    public void moreFundsComeInTheOrderTheUserReversedTo() throws Exception {
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/v3/filter/conf")) {
                    return new MockResponse().setBody("{\"typeModel\":[{\"name\":\"Broad\",\"k\":\"kj\"}],"
                            + "\"orderModel\":[{\"name\":\"1 month\",\"k\":\"1m\",\"df\":true}]}");
                }
                if (request.getPath().startsWith("/v3/filter/all")) {
                    rankRequests.add(request.getPath());
                    StringBuilder items = new StringBuilder();
                    // Builds 20 rows. Codes are "0002" followed by 10+i, so i=0 gives "000210" and
                    // i=19 gives "000229"; names run from "Fund 0" to "Fund 19".
                    for (int i = 0; i < 20; i++) {
                        items.append(i == 0 ? "" : ",").append("{\"fdCode\":\"0002").append(10 + i)
                                .append("\",\"fdName\":\"Fund ").append(i).append("\",\"nav_grl1m\":\"1.5\"}");
                    }
                    // totalPages 3 against currentPage 1 leaves more pages to load.
                    return new MockResponse().setBody("{\"items\":[" + items + "],\"currentPage\":1,\"totalPages\":3}");
                }
                return new MockResponse().setResponseCode(404);
            }
        };
        XQFundActivity activity = FundPages.open(server, dispatcher,
                new Intent().putExtra("key_open_url", "https://funds.example/ranklist"));
        View root = activity.getWindow().getDecorView();
        // the page asks for its categories twice as it opens (its view, then its first showing),
        // and each answer asks for the first page: the user waits for both
        for (int i = 0; i < 60 && (FundPages.findText(root, "Fund 0") == null || rankRequests.size() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // the user taps the one-month column to rank it from the lowest up
        View tab = FundPages.findText(root, "\u8fd11\u6708");
        // The found text view sits inside the column header. The walk climbs parents until it
        // reaches the view tagged "1m_1", which is the one that takes the click.
        while (!"1m_1".equals(tab.getTag())) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        // Waits until some list request carries order=asc.
        for (int i = 0; i < 60 && rankRequests.stream().noneMatch(p -> p.contains("order=asc")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View rankView = tab;
        // Climbs to the enclosing FundRankView so that the refresh layout found is the one
        // belonging to this list.
        while (!(rankView instanceof FundRankView)) {
            rankView = (View) rankView.getParent();
        }
        // then scrolls to the end of the list for more
        ((CommonRefreshLayout) rankView.findViewById(R.id.can_refresh_layout)).autoLoadMore();
        for (int i = 0; i < 60 && rankRequests.stream().noneMatch(p -> p.contains("page=2")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // An exact string match, so parameter order matters too: page 2, size 20, category kj,
        // order_by 1m and order asc.
        assertTrue(rankRequests.toString(), rankRequests.contains("/v3/filter/all?page=2&size=20&type=kj&order_by=1m&order=asc"));
    }

}
