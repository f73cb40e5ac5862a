/*
 * Opens several quote center screens straight from intents under Robolectric, answers their
 * requests through QuoteCenterListScreensTest.serve or a custom dispatcher, and checks both the
 * texts shown and the query parameters sent. openAndWaitFor and waitFor poll the view tree until a
 * text appears, reusing the other class's collect. request() then reads the recorded request for a
 * path. Each test starts the server itself, and stop() clears the shared server URL and shuts the
 * server down.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.sollenex.android.config.AppConfig;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The older quote center screens (reached by no caller in the build) open and show what the server sends. */
@RunWith(RobolectricTestRunner.class)
public class QuoteCenterOlderScreensTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    /**
     * The screen class comes from the intent's component, so one helper opens any of these
     * screens.
     */
    private static ArrayList<String> openAndWaitFor(Intent intent, String text) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        return waitFor(activity, text);
    }

    private static ArrayList<String> waitFor(Activity activity, String text) throws Exception {
        ArrayList<String> texts = new ArrayList<>();
        // Runs at most 300 rounds of a 10 ms sleep and 20 ms of looper time, rereading the whole
        // tree each round. The last snapshot is returned even if the text never appeared.
        for (int i = 0; i < 300 && !texts.contains(text); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(20));
            texts.clear();
            QuoteCenterListScreensTest.collect(activity.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** The next request on path: other tests' background requests may reach this server too. */
    private RecordedRequest request(String path) throws InterruptedException {
        RecordedRequest request;
        // Each take waits up to one second, and requests on other paths are dropped. The method
        // returns null only after a full second with no request at all. Dropped requests are
        // consumed, so a later call cannot see them.
        do {
            request = server.takeRequest(1, TimeUnit.SECONDS);
        } while (request != null && !request.getPath().startsWith(path));
        return request;
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    @Test
    public void theBondBuyBackSampleListsTheRepurchaseQuotesByName() throws Exception {
        // The quote's current value is 2.5, and the screen is expected to show it as "2.50%".
        QuoteCenterListScreensTest.serve(server, Map.of("/v5/stock/screener/quote/list",
                "{\"data\":{\"list\":[{\"symbol\":\"SH204001\",\"name\":\"GC001\",\"current\":2.5,\"net_profit\":6.85}]}}"));

        ArrayList<String> texts = openAndWaitFor(intent(BondBuyBackActivity.class), "GC001");

        assertTrue(texts.toString(), texts.contains("GC001"));
        assertTrue(texts.toString(), texts.contains("2.50%"));
        // The row was already shown, so its request is already queued. Its query must ask for type
        // repurchase, ordered by name.
        RecordedRequest request = request("/v5/stock/screener/quote/list");
        assertEquals("repurchase", request.getRequestUrl().queryParameter("type"));
        assertEquals("name", request.getRequestUrl().queryParameter("order_by"));
    }

    @Test
    public void theFundRankListsTheFundsOfItsType() throws Exception {
        QuoteCenterListScreensTest.serve(server, Map.of("/v5/stock/screener/fund/list",
                "{\"data\":{\"list\":[{\"symbol\":\"SZ159915\",\"name\":\"创业板ETF\",\"current\":2.1,\"percent\":1.5}]}}"));

        // The fund type id goes in as the int 23 and must come out as the query string "23".
        ArrayList<String> texts = openAndWaitFor(intent(FundRankActivity.class)
                .putExtra("extra_fund_type_id", 23).putExtra("extra_rank_title", "股票型"), "创业板ETF");

        assertTrue(texts.toString(), texts.contains("创业板ETF"));
        assertEquals("23", request("/v5/stock/screener/fund/list").getRequestUrl().queryParameter("type"));
    }

    @Test
    public void theBlockTradeListShowsTheDealsOfTheLatestDate() throws Exception {
        // The date list holds one timestamp, so that timestamp is also the latest date; the deal
        // list is answered on its own path.
        QuoteCenterListScreensTest.serve(server, Map.of(
                "/v5/stock/hq/blocktrans/date_list", "{\"data\":{\"items\":[1600000000000],\"items_size\":1}}",
                "/v5/stock/hq/blocktrans.json", "{\"data\":{\"total_amount\":1.2E8,\"amount_percent\":3.5,\"avg_premium\":-1.25,"
                        + "\"items\":[{\"symbol\":\"SH600000\",\"name\":\"浦发银行\",\"close\":10.5,\"trans_price\":10.1,"
                        + "\"amount\":5.0E7,\"premium\":-3.8,\"tick_size\":0.01,\"buy_branch_name\":\"机构专用\",\"sell_branch_name\":\"华泰证券总部\"}]}}"));

        ArrayList<String> texts = openAndWaitFor(intent(BigDealListActivity.class), "浦发银行");

        assertTrue(texts.toString(), texts.contains("浦发银行"));
        assertTrue(texts.toString(), texts.contains("华泰证券总部"));
        // avg_premium of -1.25 is expected as "-1.25%", and the deal's sell branch name must
        // appear as sent.
        assertTrue(texts.toString(), texts.contains("-1.25%"));
    }

    @Test
    public void theAhPremiumRankFlipsItsOrderFromTheLastColumn() throws Exception {
        QuoteCenterListScreensTest.serve(server, Map.of());
        // Replaces serve()'s dispatcher. Compare requests with order=desc get one name and any
        // other order gets the other, so the name on screen shows which order was last asked for.
        // Other paths get 404.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().startsWith("/v5/stock/ah/compare")) {
                    return new MockResponse().setResponseCode(404);
                }
                String name = "desc".equals(request.getRequestUrl().queryParameter("order")) ? "中国平安" : "中国石油";
                return new MockResponse().setBody("{\"data\":{\"items\":[{\"name_hk\":\"" + name + "\",\"symbol_hk\":\"02318\","
                        + "\"current_hk_hkd\":45.2,\"percent_hk\":1.1,\"current_cn\":48.3,\"percent_cn\":0.5,\"price_ratio\":1.2}]}}");
            }
        });
        Activity activity = Robolectric.buildActivity(HgtAhStockRankMoreListActivity.class,
                intent(HgtAhStockRankMoreListActivity.class)).setup().get();
        // The first load shows the desc name, so the screen opens asking for desc; the column
        // header text "比价(A/H)" must be shown as well.
        ArrayList<String> texts = waitFor(activity, "中国平安");
        assertTrue(texts.toString(), texts.contains("中国平安"));
        assertTrue(texts.toString(), texts.contains("比价(A/H)"));

        // Tapping the fourth column's title must flip the order to asc, so the other name appears
        // and the desc one is gone.
        activity.findViewById(com.sollenex.android.stockmodule.R.id.column_title_four).performClick();

        texts = waitFor(activity, "中国石油");
        assertTrue(texts.toString(), texts.contains("中国石油"));
        assertFalse(texts.toString(), texts.contains("中国平安"));
        // The first compare request taken is the initial load and is dropped here; the second
        // comes from the tap and must carry order=asc.
        request("/v5/stock/ah/compare");
        assertEquals("asc", request("/v5/stock/ah/compare").getRequestUrl().queryParameter("order"));
    }

    @Test
    public void theWarrantListShowsTheWarrantsOfTheStockByVolume() throws Exception {
        QuoteCenterListScreensTest.serve(server, Map.of("/v5/stock/hk/warrant/query",
                "{\"data\":{\"items\":[{\"name\":\"腾讯摩通一购A\",\"symbol\":\"18888\",\"current\":0.25,\"percent\":3.2,\"volume\":1000000}]}}"));

        // Market and stock go in as the extras "extra_type" and "symbol". The request must send
        // that symbol with orderby=volume.
        ArrayList<String> texts = openAndWaitFor(intent(WarrantListActivity.class)
                .putExtra("extra_type", "hk").putExtra("symbol", "00700"), "腾讯摩通一购A");

        assertTrue(texts.toString(), texts.contains("腾讯摩通一购A"));
        RecordedRequest request = request("/v5/stock/hk/warrant/query");
        assertEquals("00700", request.getRequestUrl().queryParameter("symbol"));
        assertEquals("volume", request.getRequestUrl().queryParameter("orderby"));
    }
}
