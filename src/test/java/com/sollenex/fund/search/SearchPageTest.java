/*
 * Two tests drive the fund search screen in a Robolectric activity against a MockWebServer that
 * answers the store search and the hot-word list. openSearch wires the server, the app and image
 * setup, then opens the search by its route, and each test polls the main looper until the view it
 * needs has content. The dispatcher writes each searched keyword into the shared searched list,
 * and the first test checks that list. The find and findResults helpers walk the view tree depth
 * first to reach the grid, the list and the result adapter.
 */
package com.sollenex.fund.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.sollenex.android.ComponentLoader;
import com.sollenex.android.base.AppInitializer;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.model.trade.SearchItemRsp;
import com.sollenex.fund.quoation.detail.fund.FundDetailPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The fund search opened the way the fund tab opens it: a typed keyword asks the store search for
 * it and the funds of the answer are listed; a hot word opens its fund's page.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPageTest {
    /**
     * JUnit makes a fresh instance for each test, so each test gets its own server and keyword
     * list.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * The dispatcher adds to this list on the server's threads while the test thread reads it, so
     * the list must be safe to share across threads.
     */
    private final List<String> searched = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void aTypedKeywordListsTheFundsFound() throws Exception {
        // The answer holds one fund item, so the result list should end up with exactly one row.
        View root = openSearch("{\"items\":[{\"scode\":\"000216\",\"stype\":\"fund\","
                + "\"sname\":\"Harbor Gold ETF\",\"yield\":12.5}],\"page\":1,\"count\":1}").getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.search_edittext)).setText("gold");

        SearchResultAdapter results = null;
        // The search answer arrives off the main thread. The loop idles the main looper and sleeps
        // 50 ms per round, up to 100 rounds, until an adapter with rows appears. If none appears,
        // results stays null and the assertions below fail.
        for (int i = 0; i < 100 && (results == null || results.getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            results = findResults(root);
            Thread.sleep(50);
        }
        // Exactly one store search, for the whole keyword: one setText call must lead to one
        // request.
        assertEquals(List.of("gold"), searched);
        assertEquals(1, results.getCount());
        assertEquals("Harbor Gold ETF", ((SearchItemRsp) results.getItem(0)).sname);
        // the list has the screen's height below the search box, so its row is laid out
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // The adapter can hold a row before the ListView has built a child for it. Only after
        // measure and layout at 480x800 does the row become a child.
        root.layout(0, 0, 480, 800);
        assertEquals(1, find(root, ListView.class).getChildCount());
    }

    @Test
    public void aHotWordOpensItsFundsPage() throws Exception {
        // This test never searches, so the store-search answer is only an empty object.
        XQFundActivity activity = openSearch("{}");
        View root = activity.getWindow().getDecorView();
        GridView grid = null;
        // The hot words come from the /search/hot answer, which holds one fund. The loop waits
        // until a shown GridView has that item.
        for (int i = 0; i < 100 && (grid == null || grid.getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            grid = find(root, GridView.class);
            Thread.sleep(50);
        }
        // The row view comes from the grid's own adapter for position 0, and the click reports id
        // 0 to the grid's item-click handling.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        // Opening the fund page goes through the window controller. The loop idles until its last
        // page is a FundDetailPage, for at most 100 rounds of 50 ms.
        for (int i = 0; i < 100 && !(activity.getWindowController().getLastPage() instanceof FundDetailPage); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(FundDetailPage.class, activity.getWindowController().getLastPage().getClass());
    }

    /** The fund search opened as the fund tab opens it, on a server with one hot fund (000001) and the given search answer. */
    private XQFundActivity openSearch(String answer) throws Exception {
        // Routes by path prefix: the store search records its k query parameter and returns the
        // given answer, the hot list returns fund 000001, and anything else gets a 404.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // getPath includes the query string, so a prefix match is needed rather than
                // equality.
                if (request.getPath().startsWith("/search/with_store")) {
                    searched.add(request.getRequestUrl().queryParameter("k"));
                    return new MockResponse().setBody(answer);
                }
                if (request.getPath().startsWith("/search/hot")) {
                    return new MockResponse().setBody("{\"items\":[{\"scode\":\"000001\",\"stype\":\"fund\",\"sname\":\"Harbor Growth\"}]}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        HttpClient.setBaseUrl(server.url("").toString().replaceAll("/$", ""));
        Application app = RuntimeEnvironment.getApplication();
        // App setup has to run before the Fresco setup, the module refresh and the activity build
        // below.
        AppInitializer.init(app);
        // Under Robolectric Fresco.initialize stops at SoLoader's native library dir, before the
        // drawee views get their controller supplier: the test sets up what it would
        com.facebook.imagepipeline.core.ImagePipelineFactory.initialize(app);
        com.facebook.drawee.view.SimpleDraweeView.initialize(
                new com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier(app));
        // what the fund tab does first: loads the fund modules and their routes
        ComponentLoader.getAppBridge().refreshSession(app);

        // The key_open_url extra makes the activity open on the search route. setup() runs the
        // activity through create, start and resume.
        return Robolectric.buildActivity(XQFundActivity.class,
                new Intent(app, XQFundActivity.class).putExtra("key_open_url", "url_open_search")).setup().get();
    }

    /**
     * Depth-first, in child order, returns the first view of the type that isShown, which also
     * requires every ancestor to be visible. It returns null when there is no match.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first ListView whose adapter is a SearchResultAdapter, whether or not it is
     * shown. An adapter of another type on the same list does not match.
     */
    private static SearchResultAdapter findResults(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() instanceof SearchResultAdapter) {
            return (SearchResultAdapter) ((ListView) view).getAdapter();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchResultAdapter found = findResults(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
