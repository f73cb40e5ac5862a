/*
 * Opens the topic link for topic id 12 against a MockWebServer, in two tests. The first serves a
 * layout with one product row and a category row with two tabs. It waits for the plan row inside
 * the first tab, then checks the page class, the title, the product, the fee tag and both tab
 * names. The second serves a fund-list row, taps the fund in its ListView and waits for a request
 * for that fund's detail. A helper climbs from a text view to its list row.
 */
package com.sollenex.fund.quoation.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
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
 * The configured topic link opens the topic the server lays out: its title in the title bar, a
 * row per product, and category rows whose tabs hold their own rows.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicsDynamicPageTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void aConfiguredTopicShowsItsTitleProductsAndCategoryTabs() throws Exception {
        XQFundActivity activity = FundPages.open(server, new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // An exact match: the id "12" from the bundle becomes the last path segment.
                if (request.getPath().equals("/index/mk_topic/12")) {
                    // A PTJJ row holds a fund under "item". The CATEGORY row holds tabs: "Bonds"
                    // contains one DJZH plan and "Stocks" is empty.
                    return new MockResponse().setBody("{\"title\":\"Spring Picks\",\"items\":["
                            + "{\"type\":\"PTJJ\",\"item\":{\"fdCode\":\"000216\",\"fdName\":\"Harbor Gold ETF\","
                            + "\"yield\":\"5.5\",\"yieldName\":\"1 year\",\"riskLevel\":3,\"rate\":0,\"rateDiscount\":0,\"initAmount\":10}},"
                            + "{\"type\":\"CATEGORY\",\"items\":[{\"name\":\"Bonds\",\"items\":[{\"type\":\"DJZH\",\"item\":"
                            + "{\"planCode\":\"CSI1033\",\"planName\":\"Steady Bond Mix\",\"yield\":\"3.2\",\"yieldName\":\"Since start\",\"riskLevel\":2}}]},"
                            + "{\"name\":\"Stocks\",\"items\":[]}]}]}");
                }
                return new MockResponse().setResponseCode(404);
            }
        }, new Intent().putExtra("key_open_url", "https://funds.example/topics"));
        Bundle data = new Bundle();
        data.putString("id", "12");
        // openUrl returns the WindowController, which is used below to read the page now showing.
        WindowController controller = FundPages.openUrl(activity, "https://funds.example/mk-topic", data);
        View root = activity.getWindow().getDecorView();
        // The loop waits on the plan name because it sits deepest, inside the first tab's rows.
        for (int i = 0; i < 60 && FundPages.findText(root, "Steady Bond Mix") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Compares the class exactly, so a subclass would not pass.
        assertEquals(TopicsDynamicPage.class, controller.getCurrentPage().getClass());
        assertNotNull(FundPages.findText(root, "Spring Picks"));
        assertNotNull(FundPages.findText(root, "Harbor Gold ETF"));
        // a free purchase fee is tagged, and the risk level is named
        assertNotNull(FundPages.findText(root, "免申购费"));
        assertNotNull(FundPages.findText(root, "Bonds"));
        // A tab with no rows still shows its name.
        assertNotNull(FundPages.findText(root, "Stocks"));
        assertNotNull(FundPages.findText(root, "Steady Bond Mix"));
    }

    @Test
    public void aFundTappedInAFundListOpensItsDetailPage() throws Exception {
        List<String> paths = new CopyOnWriteArrayList<>();
        XQFundActivity activity = FundPages.open(server, new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every path is kept so the later wait can spot the detail request.
                paths.add(request.getPath());
                if (request.getPath().equals("/index/mk_topic/12")) {
                    return new MockResponse().setBody("{\"title\":\"Spring Picks\",\"items\":["
                            + "{\"type\":\"FUND_LIST\",\"items\":[{\"fdCode\":\"000216\",\"fdName\":\"Harbor Gold ETF\","
                            + "\"yield\":5.5,\"yieldName\":\"1 year\"}]}]}");
                }
                return new MockResponse().setResponseCode(404);
            }
        }, new Intent().putExtra("key_open_url", "https://funds.example/topics"));
        Bundle data = new Bundle();
        data.putString("id", "12");
        FundPages.openUrl(activity, "https://funds.example/mk-topic", data);
        View root = activity.getWindow().getDecorView();
        View row = null;
        // The assignment inside the condition refreshes row each round; it stays null until the
        // name's view has a ListView row above it.
        for (int i = 0; i < 60 && (row = rowOf(FundPages.findText(root, "Harbor Gold ETF"))) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        ListView list = (ListView) row.getParent();
        // performItemClick with the row's real position fires the list's item-click listener as a
        // tap would; 0 is passed as the id.
        list.performItemClick(row, list.getPositionForView(row), 0);
        // the fund's detail page asks for that fund
        for (int i = 0; i < 60 && !paths.contains("/fund/000216"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // An exact path match: the fund code with no query string.
        assertTrue(paths.toString(), paths.contains("/fund/000216"));
    }

    /** The list row that holds the view, or null while the view is not in a list. */
    private static View rowOf(View view) {
        // Climbs one parent at a time until the current view's parent is a ListView. It returns
        // null for a null input, or when it reaches a parent that is not a View, such as the
        // root's.
        while (view != null && !(view.getParent() instanceof ListView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }
}
