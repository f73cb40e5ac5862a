/*
 * Checks TradeAccountSync.syncBroker against a MockWebServer routed by PathDispatcher. The request
 * must carry the broker tid as a query parameter. Afterwards the stored accounts must be the
 * answer's one full and one semi account, in that order, under that broker. start points the app's
 * server URL at the server and installs a network client whose error interceptor does nothing.
 * stop clears the URL, empties the stored accounts for GJZQ, and shuts the server down.
 */
package com.sollenex.android.trade;

import static org.junit.Assert.assertEquals;

import com.rensara.framework.AppContext;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.trade.model.SemiTradeAccount;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.PathDispatcher;

import java.util.List;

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
 * Syncing one broker asks the server for its bound accounts and stores them, full and semi, under
 * that broker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TradeAccountSyncTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * The dispatcher is tied to this server when the field is set, so answers can be registered in
     * each test before the sync runs.
     */
    private final PathDispatcher paths = PathDispatcher.on(server);

    @Before
    public void start() throws Exception {
        server.start();
        String url = server.url("/").toString();
        // The one-character trailing slash of server.url("/") is dropped, so the base URL ends at
        // the port.
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        AppContext.init(RuntimeEnvironment.getApplication());
        // This interceptor intercepts no error code and ignores every error, so failures do not
        // reach the app's error handling.
        SNBFClientImpl client = new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication())
                .setConfig(new ErrorInterceptor() {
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
                }).build();
        // The sync's request uses the client given to FoundationConfig here.
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), client);
    }

    @After
    public void stop() throws Exception {
        AppConfig.getInstance().setServerUrl(null);
        // the stored accounts outlive the test: the next test's trade tab would list these
        TradeUtils.replaceAccounts(new java.util.ArrayList<>(), "GJZQ");
        server.shutdown();
    }

    @Test
    public void aBrokersBoundAccountsReplaceTheStoredOnes() throws Exception {
        paths.answer("/fetchBoundAccounts", "{\"securities\":{\"tid\":\"GJZQ\",\"trader_name\":\"broker\"},"
                + "\"bound_full\":[{\"aid\":\"a1\"}],\"bound_semi\":[{\"aid\":\"a2\"}]}");

        // The sync is not awaited; its request is checked first and the store is polled
        // afterwards.
        TradeAccountSync.syncBroker("GJZQ");

        RecordedRequest request = paths.take("/fetchBoundAccounts");
        // The tid query parameter must equal the broker passed to syncBroker.
        assertEquals("GJZQ", request.getRequestUrl().queryParameter("tid"));
        List<TradeAccount> accounts = TradeUtils.getTradeAccounts();
        // Up to 500 rounds of 10 ms sleep plus a main-looper idle, about 5 s in all, until two
        // accounts are stored.
        for (int i = 0; i < 500 && accounts.size() < 2; i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
            accounts = TradeUtils.getTradeAccounts();
        }
        assertEquals(2, accounts.size());
        // The full account comes first and carries the broker's tid and trader_name from the
        // securities object. The semi account comes second and is stored as a SemiTradeAccount.
        assertEquals("a1", accounts.get(0).getAid());
        assertEquals("GJZQ", accounts.get(0).getTid());
        assertEquals("broker", accounts.get(0).getTradeBroker().getTraderName());
        assertEquals(SemiTradeAccount.class, accounts.get(1).getClass());
    }
}
