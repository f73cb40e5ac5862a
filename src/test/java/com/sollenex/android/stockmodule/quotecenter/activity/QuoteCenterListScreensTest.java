/*
 * Drives quote center screens end to end under Robolectric, against a MockWebServer whose
 * dispatcher answers request paths by prefix. serve() starts the server, points the app's server
 * URL at it, builds the network client, runs app startup and registers the message service binder.
 * Most tests then start a screen from a host activity or from an intent. They wait either for a
 * text in the view tree (openStartedAndWaitFor with collect) or for a request path
 * (requestsUntil). Waiting mixes short real sleeps, which let background HTTP threads answer, with
 * idling the paused main looper so their callbacks run. serve and collect are also used by another
 * test class.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Quote center lists reached from the tabs: each opens through its own start() and shows the rows the server sends (an
 * empty list, its empty text); a pull ends when its request fails or another runs, a header asks for its order, and a
 * recreated branch page loads its chart.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteCenterListScreensTest {

    /**
     * One server per test instance: serve() starts it, stop() shuts it down, and
     * requestsUntil(Predicate) reads the requests it records.
     */
    private final MockWebServer server = new MockWebServer();

    /**
     * Answers each request with the body of the first key that its path, query included, starts
     * with, and with 404 when no key matches. Map.of iterates in no set order, so keys given
     * together must not be prefixes of one another. Returns the same server, now started.
     */
    public static MockWebServer serve(MockWebServer server, Map<String, String> bodies) throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                for (Map.Entry<String, String> e : bodies.entrySet()) {
                    if (request.getPath().startsWith(e.getKey())) {
                        return new MockResponse().setBody(e.getValue());
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // server.url("/") ends with a slash; cutting that one character leaves scheme, host and
        // port as the base URL the app is given.
        String url = server.url("/").toString();
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        // The client gets an ErrorInterceptor whose shouldIntercept is false for every code and
        // whose callbacks do nothing.
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(),
                new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication()).setConfig(new ErrorInterceptor() {
                    public boolean shouldIntercept(String errorCode) { return false; }
                    public void onErrorIntercept(SNBFApiError apiError) { }
                    public void onError(Throwable e) { }
                    public void onGc() { }
                }).build());
        // What AppInitService does on a device (the stock module's privilege config among it).
        com.sollenex.android.base.AppInitializer.init(RuntimeEnvironment.getApplication());
        // As a device does, the quote screens that bind the message service get its binder.
        com.sollenex.android.message.client.MessageService service =
                org.robolectric.Robolectric.buildService(com.sollenex.android.message.client.MessageService.class).create().get();
        // After this, a bindService for MessageService's component from this application is
        // answered with the binder created just above.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), com.sollenex.android.message.client.MessageService.class),
                service.onBind(new android.content.Intent()));
        return server;
    }

    /** A screen to start others from, as the app's callers do. */
    public static Activity host() {
        // setup() runs create, start and resume, so the host is a resumed activity whose
        // startActivity calls Robolectric records instead of launching.
        return org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the screen that the host started last and waits until it shows the text. */
    public static ArrayList<String> openStartedAndWaitFor(Activity host, String text) throws Exception {
        // getNextStartedActivity pops the most recent recorded start, so this must follow a
        // start() on the same host; with none recorded it returns null and the next line throws.
        android.content.Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        // The class to build comes from the intent's component, so this one helper serves every
        // screen under test.
        Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = org.robolectric.Robolectric.buildActivity(type, started).setup().get();
        ArrayList<String> texts = new ArrayList<>();
        // Runs at most 300 rounds of a 10 ms real sleep plus 20 ms of looper time, reading the
        // whole view tree anew each round. The last snapshot is returned whether or not the text
        // appeared, which leaves the check to the caller.
        for (int i = 0; i < 300 && !texts.contains(text); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(20));
            texts.clear();
            collect(activity.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /**
     * Collects, depth first in child order, the text of every TextView below view, including
     * subclasses such as Button, visible or not; duplicates are kept.
     */
    static void collect(View view, ArrayList<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @After
    public void stop() throws Exception {
        // AppConfig is a singleton shared across tests, so its URL is cleared before the server
        // shuts down.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void theAllTopListShowsTheStocksOfTheChosenList() throws Exception {
        // Only the screener list path is answered; any other request the screen makes gets 404.
        serve(server, Map.of("/v5/stock/screener/quote/list",
                "{\"data\":{\"count\":1,\"list\":[{\"symbol\":\"SH600000\",\"name\":\"浦发银行\",\"current\":10.5,\"percent\":1.2}]}}"));
        ArrayList<String> types = new ArrayList<>();
        types.add("percent");
        Activity host = host();
        StockAllTopListActivity.Companion.start(host, "cn", types, 0, 0, "");

        ArrayList<String> texts = openStartedAndWaitFor(host, "浦发银行");
        assertTrue(texts.toString(), texts.contains("浦发银行"));
    }

    @Test
    public void anEmptyAllTopListShowsItsEmptyText() throws Exception {
        serve(server, Map.of("/v5/stock/screener/quote/list", "{\"data\":{\"count\":0,\"list\":[]}}"));
        ArrayList<String> types = new ArrayList<>();
        types.add("percent");
        Activity host = host();
        StockAllTopListActivity.Companion.start(host, "cn", types, 0, 0, "");
        android.content.Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        // The screen is built here instead of through openStartedAndWaitFor because the wait is on
        // a view being shown, not on a text.
        Activity activity = org.robolectric.Robolectric.buildActivity(StockAllTopListActivity.class, started).setup().get();
        TextView empty = activity.findViewById(com.sollenex.android.R.id.empty_view_for_list);
        // findViewById may return null until the view exists, so the lookup is repeated on each of
        // up to 300 rounds.
        for (int i = 0; i < 300 && (empty == null || !empty.isShown()); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(20));
            empty = activity.findViewById(com.sollenex.android.R.id.empty_view_for_list);
        }

        assertTrue(empty.isShown());
        // The shown text must equal the app's quote_center_list_empty string, read from the same
        // activity.
        assertEquals(activity.getString(com.sollenex.android.R.string.quote_center_list_empty), empty.getText().toString());
    }

    @Test
    public void aBranchShowsItsTradingHistory() throws Exception {
        serve(server, Map.of("/v5/stock/dc/longhu/branch/history",
                "{\"data\":{\"items\":[{\"symbol\":\"SZ000001\",\"name\":\"平安银行\",\"percent\":2.5,\"close\":12.3,\"tdate\":1600000000000}]}}"));
        com.sollenex.temp.stock.StockQuote quote = new com.sollenex.temp.stock.StockQuote();
        quote.symbol = "SH600000";
        quote.name = "浦发银行";
        quote.type = 11;
        Activity host = host();
        // start() takes the quote, a string id and the branch's display name; the branch name is
        // then expected on the page.
        SalesDepartmentDetailActivity.start(host, quote, "8", "华泰证券总部");

        // Waits for the history row's name, then checks that the branch name given to start() is
        // shown as well.
        ArrayList<String> texts = openStartedAndWaitFor(host, "平安银行");
        assertTrue(texts.toString(), texts.contains("华泰证券总部"));
        assertTrue(texts.toString(), texts.contains("平安银行"));
    }

    @Test
    public void aBranchRecreatedStillLoadsItsChart() throws Exception {
        // Branch history and quote are answered, while the kline chart requests get 404; they are
        // still recorded, and that is all the test needs.
        serve(server, Map.of("/v5/stock/dc/longhu/branch/history",
                "{\"data\":{\"items\":[{\"symbol\":\"SZ000001\",\"name\":\"平安银行\",\"percent\":2.5,\"close\":12.3,\"tdate\":1600000000000}]}}",
                "/v5/stock/quote.json", "{\"data\":{\"quote\":{\"symbol\":\"SZ000001\",\"name\":\"平安银行\",\"type\":11,\"current\":12.3}}}"));
        com.sollenex.temp.stock.StockQuote quote = new com.sollenex.temp.stock.StockQuote();
        quote.symbol = "SH600000";
        quote.name = "浦发银行";
        quote.type = 11;
        Activity host = host();
        SalesDepartmentDetailActivity.start(host, quote, "8", "华泰证券总部");
        // The ActivityController is kept so that the same screen can be recreated later.
        org.robolectric.android.controller.ActivityController<SalesDepartmentDetailActivity> controller =
                org.robolectric.Robolectric.buildActivity(SalesDepartmentDetailActivity.class, Shadows.shadowOf(host).getNextStartedActivity()).setup();
        // Drains requests up to the first chart request. takeRequest removes them, so the next
        // wait only sees requests made after recreate().
        requestsUntil(p -> p.startsWith("/v5/stock/chart/kline"));

        // recreate() destroys the activity and builds a new instance, as on a configuration
        // change; that new instance must ask for its chart again.
        controller.recreate();
        ArrayList<String> paths = requestsUntil(p -> p.startsWith("/v5/stock/chart/kline"));
        // requestsUntil stops on the first match, so a list with no chart path means none came
        // within its 300 rounds.
        assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.startsWith("/v5/stock/chart/kline")));
    }

    @Test
    public void anAhHeaderTappedOnAnotherColumnSortsItDescending() throws Exception {
        // An empty items list is enough here because only the requests the screen sends are
        // checked.
        serve(server, Map.of("/v5/stock/ah/compare",
                "{\"data\":{\"items\":[]}}"));
        ArrayList<String> types = new ArrayList<>();
        types.add("ah");
        Activity host = host();
        StockAllTopListActivity.Companion.start(host, "cn", types, 0, 0, "");
        Activity activity = org.robolectric.Robolectric.buildActivity(StockAllTopListActivity.class, Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        // Waits for the first compare request, so the list has loaded once before the header is
        // searched for.
        requestsUntil(p -> p.startsWith("/v5/stock/ah/compare"));
        View header = null;
        // Looks up the header by its displayed text "市盈率", idling up to 300 rounds of 20 ms until
        // it appears.
        for (int i = 0; i < 300 && header == null; i++) {
            ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(20));
            header = com.sollenex.fund.quoation.FundPages.findText(activity.getWindow().getDecorView(), "市盈率");
        }

        // The found text view may not handle clicks itself, so the walk climbs parents to the
        // first view that has a click listener, and that view gets the click.
        while (!header.hasOnClickListeners()) {
            header = (View) header.getParent();
        }
        header.performClick();
        // The tap must produce a request ordered by pe_ttm. Of the requests recorded up to then,
        // the first with that order must say desc.
        ArrayList<String> paths = requestsUntil(p -> p.contains("order_by=pe_ttm"));
        String sorted = paths.stream().filter(p -> p.contains("order_by=pe_ttm")).findFirst().orElse("");
        assertTrue(paths.toString(), sorted.contains("order=desc"));
    }

    @Test
    public void aNorthFlowHeaderTappedTwiceSortsItDescendingAgain() throws Exception {
        // Every industry list request gets an empty list; the screen's requests are told apart
        // only by their query.
        serve(server, Map.of("/v5/stock/industry/list", "{\"data\":{\"items\":[]}}"));
        Activity host = host();
        QuoteCenterNorthCapitalFlowActivity.Companion.launch(host, "hk");
        Activity activity = org.robolectric.Robolectric.buildActivity(QuoteCenterNorthCapitalFlowActivity.class, Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        // Only requests with ind_class=0003 count; the screen may send other requests to the same
        // path.
        java.util.function.Predicate<String> concepts = p -> p.contains("ind_class=0003");
        // The first wait covers the initial load, so each tap below is matched to its own request.
        requestsUntil(concepts);
        View header = activity.findViewById(com.sollenex.android.R.id.title3);

        header.performClick();
        // Each tap is followed by its own wait so the two taps' requests don't mix.
        requestsUntil(concepts);
        header.performClick();
        ArrayList<String> paths = requestsUntil(concepts);
        // requestsUntil ends as soon as a match is added, so the last path is the second tap's
        // request, and it must be desc again.
        assertTrue(paths.toString(), paths.get(paths.size() - 1).contains("order=desc"));
    }

    @Test
    public void aStrategyOpensItsResults() throws Exception {
        serve(server, Map.of("/v5/stock/screener/screen",
                "{\"data\":{\"count\":1,\"list\":[{\"symbol\":\"SH600000\",\"name\":\"浦发银行\",\"current\":10.5}]}}"));
        Activity host = host();
        com.sollenex.android.stockmodule.quotecenter.stockselector.StockSelectorResultActivity.launch(host, "CN", "1", "低估值", new java.util.LinkedList(), "");

        ArrayList<String> texts = openStartedAndWaitFor(host, "浦发银行");
        assertTrue(texts.toString(), texts.contains("浦发银行"));
    }

    @Test
    public void aMarginListPullThatFailsStopsRefreshing() throws Exception {
        // An empty map gives every request a 404, so both the first load and the pull fail.
        serve(server, Map.of());
        // The exchange area goes straight into the "EXTRA_EXCHANGE_AREA" extra, since the screen
        // is built from this intent without a start() helper.
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), MarginTradingListActivity.class)
                .putExtra("EXTRA_EXCHANGE_AREA", "CN");
        Activity activity = org.robolectric.Robolectric.buildActivity(MarginTradingListActivity.class, intent).setup().get();
        requestsUntil(p -> p.startsWith("/v5/stock/ib/margin/list"));
        // One second of looper time lets the failed first load finish before the pull starts.
        ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofSeconds(1));

        com.scwang.smartrefresh.layout.SmartRefreshLayout pull = findPull(activity.getWindow().getDecorView());
        // autoRefresh starts a pull as a drag would. The state must fall back to None after the
        // failed request, polled for up to 300 rounds of 10 ms real time and 50 ms looper time.
        pull.autoRefresh();
        requestsUntil(p -> p.startsWith("/v5/stock/ib/margin/list"));
        for (int i = 0; i < 300 && pull.getState() != com.scwang.smartrefresh.layout.constant.RefreshState.None; i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(50));
        }
        assertEquals(com.scwang.smartrefresh.layout.constant.RefreshState.None, pull.getState());
    }

    @Test
    public void aPullWhileTheRiseFallListLoadsEndsAtOnce() throws Exception {
        serve(server, Map.of());
        // serve() does the shared setup, then its dispatcher is replaced with one that never
        // answers, so every request stays pending.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setSocketPolicy(okhttp3.mockwebserver.SocketPolicy.NO_RESPONSE);
            }
        });
        Activity activity = org.robolectric.Robolectric.buildActivity(RiseFallDistributionActivity.class).setup().get();
        // The first load never completes, so it can only be waited for as a recorded request.
        requestsUntil(p -> p.startsWith("/v5/stock/percent/distributions/detail"));

        com.scwang.smartrefresh.layout.SmartRefreshLayout pull = findPull(activity.getWindow().getDecorView());
        // The pull starts while that load is still pending. After 500 ms and at most 40 more steps
        // of 50 ms, about 2.5 s of looper time, the pull must have ended without any response.
        pull.autoRefresh();
        ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(500));
        for (int i = 0; i < 40 && pull.getState() != com.scwang.smartrefresh.layout.constant.RefreshState.None; i++) {
            ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(50));
        }
        assertEquals(com.scwang.smartrefresh.layout.constant.RefreshState.None, pull.getState());
    }

    /**
     * Depth-first search in child order for the first SmartRefreshLayout, returning null if the
     * tree has none.
     */
    private static com.scwang.smartrefresh.layout.SmartRefreshLayout findPull(View view) {
        if (view instanceof com.scwang.smartrefresh.layout.SmartRefreshLayout) {
            return (com.scwang.smartrefresh.layout.SmartRefreshLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                com.scwang.smartrefresh.layout.SmartRefreshLayout found = findPull(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Uses this test's own server; the static form lets other test classes pass theirs.
     */
    private ArrayList<String> requestsUntil(java.util.function.Predicate<String> wanted) throws Exception {
        return requestsUntil(server, wanted);
    }

    /** The requests that come to the server until one matches. */
    public static ArrayList<String> requestsUntil(MockWebServer server, java.util.function.Predicate<String> wanted) throws Exception {
        // Each of up to 300 rounds idles 20 ms of looper time, then waits up to 10 ms for one
        // request. Every request taken is kept, matching or not, and is gone from the server's
        // queue. Because the loop stops right after the first match, a match that is found is
        // always the last element; with no match, the list is returned as it stands.
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 300 && paths.stream().noneMatch(wanted); i++) {
            ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(20));
            okhttp3.mockwebserver.RecordedRequest request = server.takeRequest(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (request != null) {
                paths.add(request.getPath());
            }
        }
        return paths;
    }

    @Test
    public void theDragonTigerDetailPagesEachStockOnce() {
        // Three entries share one symbol and name and one differs. buildStockList must keep one of
        // each, turning 4 entries into 2, with the distinct stock second.
        ArrayList<com.sollenex.temp.stock.Stock> listed = new ArrayList<>();
        listed.add(new com.sollenex.temp.stock.Stock("浦发银行", "SH600000"));
        listed.add(new com.sollenex.temp.stock.Stock("浦发银行", "SH600000"));
        listed.add(new com.sollenex.temp.stock.Stock("浦发银行", "SH600000"));
        listed.add(new com.sollenex.temp.stock.Stock("平安银行", "SZ000001"));

        // The activity is created with new and gets no lifecycle calls; only buildStockList is
        // exercised.
        ArrayList<com.sollenex.temp.stock.Stock> paged = new LongHuListDetailActivity().buildStockList(listed);
        assertEquals(2, paged.size());
        assertEquals("SZ000001", paged.get(1).getSymbol());
        assertEquals("平安银行", paged.get(1).getName());
    }
}
