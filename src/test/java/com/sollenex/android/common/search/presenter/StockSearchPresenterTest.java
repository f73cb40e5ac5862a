/*
 * Calls StockSearchPresenter.loadStocks directly, with no screen, against a MockWebServer. start()
 * points the app's server URL at the mock and wraps the built HTTP client with OriginRedirect,
 * giving it the search origin and the mock's address. PathDispatcher holds each path's answer and
 * its recorded requests. The callback stores each onStocksLoaded call in loaded, which awaitAnswer
 * polls while running the main looper; stop() clears the URL and shuts the server down.
 */
package com.sollenex.android.common.search.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.common.search.listener.StockSearchCallbacks;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.temp.stock.Stock;
import com.sollenex.android.OriginRedirect;
import com.sollenex.android.PathDispatcher;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The stock tab of the search page asks the search service for its tab and lists the stock group
 * of the answer; a failed request gives the tab no list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StockSearchPresenterTest {

    private final MockWebServer server = new MockWebServer();
    private final PathDispatcher paths = PathDispatcher.on(server);
    /**
     * Each entry holds the key, the stock list and the next-page flag from one onStocksLoaded
     * call, kept in the order the calls came.
     */
    private final List<Object[]> loaded = new ArrayList<>();

    /**
     * Only onStocksLoaded records anything; these tests ignore onStocksReceived.
     */
    private final StockSearchCallbacks.StockListCallback callback = new StockSearchCallbacks.StockListCallback() {
        @Override
        public void onStocksReceived(ArrayList<Stock> stocks) {
        }

        @Override
        public void onStocksLoaded(String key, ArrayList<Stock> stocks, boolean hasNext) {
            loaded.add(new Object[]{key, stocks, hasNext});
        }
    };

    @Before
    public void start() throws Exception {
        server.start();
        String url = server.url("/").toString();
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), OriginRedirect.to(
                new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication()).setConfig(new ErrorInterceptor() {
                    @Override
                    public boolean shouldIntercept(String errorCode) {
                        return false;
                    }

                    @Override
                    public void onErrorIntercept(SNBFApiError apiError) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onGc() {
                    }
                }).build(), "https://api.forum-app.example", url.substring(0, url.length() - 1)));
        ApiManager.ensureInitialized();
    }

    @After
    public void stop() throws Exception {
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    private void awaitAnswer() throws InterruptedException {
        // Runs up to 500 rounds, each a 10 ms sleep and a main looper idle, about 5 s in all. It
        // returns on the first recorded call, or without failing once time runs out, and
        // loaded.get(0) then fails the test.
        for (int i = 0; i < 500 && loaded.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
    }

    @Test
    public void theStockTabListsTheStockGroupOfTheAnswer() throws Exception {
        // The users group comes first, so the tab has to take the 股票 group rather than whichever
        // group comes first.
        paths.answer("/query/v1/search/all", "{\"code\":200,\"data\":["
                + "{\"name\":\"用户\",\"list\":[{\"id\":7,\"screen_name\":\"mao\"}]},"
                + "{\"name\":\"股票\",\"list\":[{\"symbol\":\"SH600519\",\"name\":\"贵州茅台\"},{\"symbol\":\"SZ000001\",\"name\":\"平安银行\"}]}]}");

        // Uses keyword mao, page 2 and count 20; the last argument is true here and false in the
        // failure test.
        new StockSearchPresenter(callback, "mao").loadStocks("mao", 2, 20, true);

        // The request is read before waiting for the answer.
        RecordedRequest request = paths.take("/query/v1/search/all");
        String path = request.getPath();
        assertTrue(path, path.startsWith("/query/v1/search/all"));
        assertEquals("mao", request.getRequestUrl().queryParameter("q"));
        // The stock tab asks with tabId=2 and passes page and count through unchanged.
        assertEquals("2", request.getRequestUrl().queryParameter("tabId"));
        assertEquals("2", request.getRequestUrl().queryParameter("page"));
        assertEquals("20", request.getRequestUrl().queryParameter("count"));
        awaitAnswer();
        assertEquals("mao", loaded.get(0)[0]);
        ArrayList<Stock> stocks = (ArrayList<Stock>) loaded.get(0)[1];
        assertEquals(2, stocks.size());
        // Both stocks come through in the answer's order, with SH600519 first, and the callback
        // reports a next page.
        assertEquals("SH600519", stocks.get(0).getSymbol());
        assertEquals(Boolean.TRUE, loaded.get(0)[2]);
    }

    @Test
    public void aFailedSearchGivesTheTabNoList() throws Exception {
        // The server answers 500 with an empty JSON object, and the callback must still fire once
        // with the key.
        paths.answer("/query/v1/search/all", new MockResponse().setResponseCode(500).setBody("{}"));

        new StockSearchPresenter(callback, "mao").loadStocks("mao", 1, 20, false);

        awaitAnswer();
        assertEquals("mao", loaded.get(0)[0]);
        // A null list, not an empty one, marks the failed request.
        assertNull(loaded.get(0)[1]);
    }
}
