/*
 * Opens ClearedPositionDetailFragment inside SingleFragmentActivity with a trade account and a
 * cleared position passed as parcelable arguments. The mock server answers only the detail path
 * for stock code 600000. One test polls the window's views until the loaded income total appears.
 * The other leaves out the position and expects the activity to be finishing as soon as setup
 * returns. The server URL and networking stack are pointed at the mock server before each test,
 * and the URL is cleared after it.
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
import com.sollenex.android.trade.model.ClearedPosition;
import com.sollenex.android.trade.model.TradeAccount;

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
 * A broker account's cleared position opens with the totals loaded for its stock and dates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClearedPositionDetailFragmentTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        // Any request other than the detail path with stock_code 600000 gets a 404, so the totals
        // can appear only when the fragment sends the position's stock code as stock_code.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                // startsWith also matches any longer path that begins with this prefix.
                if (path.startsWith("/getClearedPositionDetail") && "600000".equals(request.getRequestUrl().queryParameter("stock_code"))) {
                    // The amounts arrive as ready-formatted strings with thousands separators, and
                    // detail is an empty list.
                    return new MockResponse().setBody("{\"cost_total_amount\":\"10,500.00\",\"income_total_amount\":\"11,000.00\","
                            + "\"matched_fee\":\"5.00\",\"detail\":[]}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        String url = server.url("/").toString();
        // url("/") ends in a slash, so the last character is cut to leave scheme, host and port.
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        AppContext.init(RuntimeEnvironment.getApplication());
        AppEngine.init(RuntimeEnvironment.getApplication());
        // ResourceUtil is set up on the application before the page's views are built.
        com.sollenex.android.commonui.util.ResourceUtil.init(RuntimeEnvironment.getApplication());
        ApiManager.ensureInitialized();
        // The interceptor answers false for every error code, and its other hooks are empty.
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
        // The URL lives in the AppConfig singleton, so it is cleared for the tests that run later.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    /**
     * Searches the view tree depth first for a TextView that is shown and whose text equals the
     * given text exactly. isShown is false when the view or any ancestor is not visible, so hidden
     * copies and partial matches do not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Children are searched in order, and the first match ends the search.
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
    public void theLoadedTotalsAreShown() throws Exception {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        android.os.Bundle args = new android.os.Bundle();
        // The account's aid and tid are the only fields the test sets.
        args.putParcelable("arg_trade_account", gson.fromJson("{\"aid\":\"a1\",\"tid\":\"t1\"}", TradeAccount.class));
        // stockCode 600000 is the value the dispatcher matches; the dates and name only fill the
        // parcel.
        args.putParcelable("arg_cleared_position", gson.fromJson("{\"symbol\":\"SH600000\",\"stockCode\":\"600000\","
                + "\"stockName\":\"浦发银行\",\"openDate\":\"2026-01-05\",\"clearanceDate\":\"2026-03-02\"}", ClearedPosition.class));
        // setup() drives the activity through create, start and resume, so the fragment is
        // attached before the loop below starts waiting.
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), ClearedPositionDetailFragment.class, args))
                .setup().get();
        View root = activity.getWindow().getDecorView();
        // Polls up to 300 rounds. Each round sleeps 10 ms for the network thread, then advances
        // the main looper's clock by 10 ms so posted and delayed tasks run. That is about 3
        // seconds at most.
        for (int i = 0; i < 300 && !shows(root, "11,000.00"); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(10));
        }
        // The income total is shown exactly as sent, separators included.
        assertTrue(shows(root, "11,000.00"));
    }

    @Test
    public void openingWithoutAPositionClosesThePage() {
        android.os.Bundle args = new android.os.Bundle();
        // Only the account is passed; the cleared position argument is left out.
        args.putParcelable("arg_trade_account", new com.google.gson.Gson().fromJson("{\"aid\":\"a1\",\"tid\":\"t1\"}", TradeAccount.class));
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), ClearedPositionDetailFragment.class, args))
                .setup().get();
        // The check comes right after setup with no idling, so the page must start finishing while
        // it is being set up.
        assertTrue(activity.isFinishing());
    }
}
