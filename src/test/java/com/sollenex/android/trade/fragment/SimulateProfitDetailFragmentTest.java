/*
 * Runs its own MockWebServer and points AppConfig at it. The dispatcher answers a
 * getSimulatePosition request only when aid is s1 and symbol is SH600000, and gives 404 for
 * anything else. It initialises the app context, engine, resources, API manager and a foundation
 * client whose error interceptor intercepts no code. SimulateProfitDetailFragment is then opened
 * with the account and the symbol, and the case polls until the stock name is shown. With a wrong
 * aid or symbol the answer is a 404, and the name never appears.
 */
package com.sollenex.android.trade.fragment;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensara.framework.AppContext;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.trade.model.SimulateAccount;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A simulated account's page of one stock shows the stock's position, loaded by the account's aid
 * and the symbol.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SimulateProfitDetailFragmentTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        // The dispatcher is set before start(), so the first request already goes through it.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                // startsWith also matches longer paths such as /getSimulatePositions; the aid and
                // symbol checks narrow it to this stock.
                if (path.startsWith("/getSimulatePosition") && "s1".equals(request.getRequestUrl().queryParameter("aid"))
                        && "SH600000".equals(request.getRequestUrl().queryParameter("symbol"))) {
                    return new MockResponse().setBody("{\"name\":\"浦发银行\",\"symbol\":\"SH600000\","
                            + "\"currency\":\"CNY\",\"market_value\":1050,\"current\":10.5,\"shares\":100}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // server.url("/") ends in a slash, which is dropped before the base URL is set.
        String url = server.url("/").toString();
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        // The contexts are set up before the client builder below, which also takes the
        // application.
        AppContext.init(RuntimeEnvironment.getApplication());
        AppEngine.init(RuntimeEnvironment.getApplication());
        com.sollenex.android.commonui.util.ResourceUtil.init(RuntimeEnvironment.getApplication());
        ApiManager.ensureInitialized();
        // shouldIntercept returns false for every error code, and the other callbacks do nothing.
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(),
                new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication()).setConfig(new ErrorInterceptor() {
                    public boolean shouldIntercept(String errorCode) { return false; }
                    public void onErrorIntercept(SNBFApiError apiError) { }
                    public void onError(Throwable e) { }
                    public void onGc() { }
                }).build());
    }

    @After
    public void stop() throws Exception {
        // Clears the base URL before the server shuts down.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    /**
     * Depth-first; matches only a TextView that isShown(), meaning it and all its ancestors are
     * visible and attached, and whose text equals the string exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theStocksPositionIsShown() throws Exception {
        SimulateAccount account = new com.google.gson.Gson().fromJson("{\"aid\":\"s1\",\"name\":\"moni\"}", SimulateAccount.class);
        android.os.Bundle args = new android.os.Bundle();
        // The account and the symbol the page uses as the aid and symbol of its request.
        args.putParcelable("ARG_SIMULATE_ACCOUNT", account);
        args.putString("ARG_SYMBOL", "SH600000");
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), SimulateProfitDetailFragment.class, args))
                .setup().get();
        // The decor view covers the whole window, so the search also reaches anything outside the
        // fragment's own view.
        View root = activity.getWindow().getDecorView();
        // At most 300 rounds of a 10 ms sleep plus 10 ms of looper time, stopping once the name
        // shows.
        for (int i = 0; i < 300 && !shows(root, "浦发银行"); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(10));
        }
        assertTrue(shows(root, "浦发银行"));
    }
}
