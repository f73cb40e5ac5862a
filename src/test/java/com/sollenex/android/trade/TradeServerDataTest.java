/*
 * Runs the trade tab's server loads against a MockWebServer. Each test registers a canned answer
 * for a path, starts the load, checks that the request arrived, then pumps the Robolectric main
 * looper until the result shows up in the static store the screens read: TradeUtils for simulated
 * accounts, TradeRedDotCache for red dots. Setup points the app's server URL at the mock server
 * and builds the networking stack on it. Teardown cancels any red-dot refresh and clears the URL
 * in the shared AppConfig singleton.
 */
package com.sollenex.android.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rensara.framework.AppContext;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.TradeRedDot;
import com.sollenex.android.PathDispatcher;

import java.util.List;
import java.util.Map;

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
 * The trade tab's data from the server: the simulated accounts and the red dots of the trade
 * entries, each stored where the screens read it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TradeServerDataTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Routes the mock server's answers by request path; tests register bodies with answer and read
     * the recorded requests back with take.
     */
    private final PathDispatcher paths = PathDispatcher.on(server);

    @Before
    public void start() throws Exception {
        // A load of the test before whose answer went to its emptied main looper is never done.
        java.lang.reflect.Field request = SimulateAccountLoader.class.getDeclaredField("accountsRequest");
        // The field is private, so access must be opened before it can be written.
        request.setAccessible(true);
        // The field is static, so the target object passed is null.
        request.set(null, null);
        server.start();
        String url = server.url("/").toString();
        // server.url("/") ends in a slash; dropping that last character leaves scheme, host and
        // port as the base URL. It is set before the engines and API client below are initialized.
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        AppContext.init(RuntimeEnvironment.getApplication());
        AppEngine.init(RuntimeEnvironment.getApplication());
        ApiManager.ensureInitialized();
        // The interceptor answers false for every error code, and its other hooks are empty.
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
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), client);
    }

    @After
    public void stop() throws Exception {
        // Cancels any scheduled red-dot refresh before the server it would call is shut down.
        TradeRedDotCache.cancelRefresh();
        // The server URL lives in the AppConfig singleton, so it is cleared to keep later tests
        // from pointing at this closed server.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    /**
     * Polls done up to 500 times, sleeping 10 ms and then running the main looper's pending tasks
     * in each round, so the wait lasts about 5 seconds at most. On timeout it returns quietly, and
     * the assertions that follow report the failure.
     */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // The condition is checked before each round, so a result that is already there ends the
        // wait without sleeping.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
    }

    @Test
    public void loadedSimulatedAccountsAreKeptForTheScreens() throws Exception {
        paths.answer("/fetchSimulateAccounts", "[{\"aid\":\"s1\",\"name\":\"moni\"}]");

        SimulateAccountLoader.loadAccounts();

        // Confirms that the loader asked for this path before the test waits for its result.
        paths.take("/fetchSimulateAccounts");
        // The answer is delivered through the main looper, which has to be idled before the list
        // is stored.
        idleUntil(() -> TradeUtils.getSimulateAccounts() != null && !TradeUtils.getSimulateAccounts().isEmpty());
        List<SimulateAccount> accounts = TradeUtils.getSimulateAccounts();
        assertEquals(1, accounts.size());
        assertEquals("s1", accounts.get(0).getAid());
    }

    @Test
    public void redDotsAreReadFromTheConfigKeysContentAndStored() throws Exception {
        paths.answer("/mpaas/config/content.json?keys=broker:red_point_mapper_8_6",
                "{\"data\":{\"broker:red_point_mapper_8_6\":{\"content\":"
                + "{\"ipo\":{\"label\":\"new\",\"width\":20}}}}}");

        TradeRedDotCache.fetchFromServer();

        // The path includes the keys query; reading the parsed parameter confirms that the key was
        // sent as a query value.
        RecordedRequest request = paths.take("/mpaas/config/content.json?keys=broker:red_point_mapper_8_6");
        assertEquals("broker:red_point_mapper_8_6", request.getRequestUrl().queryParameter("keys"));
        // The content object under the key maps entry names to red dots; ipo carries label new and
        // width 20.
        idleUntil(() -> TradeRedDotCache.getRedDots() != null);
        Map<String, TradeRedDot> dots = TradeRedDotCache.getRedDots();
        assertTrue(dots.containsKey("ipo"));
        assertEquals("new", dots.get("ipo").getLabel());
        assertEquals(20, dots.get("ipo").getWidth());
    }
}
