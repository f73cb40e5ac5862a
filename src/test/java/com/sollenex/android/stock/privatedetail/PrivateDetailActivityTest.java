/*
 * Runs the private fund detail activity against a local MockWebServer whose dispatcher answers
 * each fund endpoint with fixed JSON and records every path. Fields read by the dispatcher act as
 * switches a test sets before opening the page: the investor confirmation, a delay on the
 * indicators reply, whether the annual return is present, and whether the chart series is
 * answered. Setup points the app's server URL and HTTP client at the mock server and saves a
 * signed-in session. Tests then poll the main looper until the expected text appears.
 */
package com.sollenex.android.stock.privatedetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rensara.framework.AppContext;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.LoginResult2;

import java.util.function.BooleanSupplier;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The private fund page of a signed-in user asks for the fund's data and shows it; an unconfirmed investor gets the check dialog. */
@RunWith(RobolectricTestRunner.class)
public class PrivateDetailActivityTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * The dispatcher adds to this list from the server's thread while the test reads it on its own
     * thread, hence a copy-on-write list.
     */
    private final java.util.List<String> paths = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * Inserted raw into the state reply, so it must be a JSON literal such as true or false.
     */
    private String confirmed = "true";
    private long indicatorsDelayMs = 0;
    /**
     * Includes its trailing comma because it is pasted into the middle of the metrics object; an
     * empty string removes the field and still leaves valid JSON.
     */
    private String annualReturn = "\"annual_return_year\":0.03,";
    private boolean seriesAnswered = true;

    @Before
    public void start() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                paths.add(path);
                // Each branch matches by path prefix, so query strings added by the app do not
                // prevent a match.
                if (path.startsWith("/etc/private_fund/state.json")) return body("{\"confirmed\":" + confirmed + "}");
                if (path.startsWith("/private_fund/v4/product/risk/check.json")) return body("{\"data\":{\"match\":true,\"message\":\"\"}}");
                if (path.startsWith("/private_fund/v4/product/basic_info/query.json")) {
                    return body("{\"data\":{\"symbol\":\"P000001\",\"name\":\"稳健一号\",\"full_name\":\"稳健一号私募证券投资基金\",\"status\":1}}");
                }
                if (path.startsWith("/private_fund/v4/product/metrics/query.json")) {
                    return body("{\"data\":{\"launch_date\":\"2018-05-02\",\"last_netvalue_date\":\"2024-03-01\",\"unit_net_value\":1.2345,"
                            + "\"acc_net_value\":1.5,\"return_since_founded\":0.12," + annualReturn + "\"return_this_year\":0.01}}");
                }
                if (path.startsWith("/private_fund/v4/product/analysis_indicators/query.json")) {
                    // The delay holds back only this body, so the other endpoints answer first.
                    return body("{\"data\":{\"this_sharp_raito\":1.234,\"this_max_drawdown\":0.1,\"referred_index_name\":\"沪深300\"}}")
                            .setBodyDelay(indicatorsDelayMs, java.util.concurrent.TimeUnit.MILLISECONDS);
                }
                // When seriesAnswered is false this branch is skipped and the request falls
                // through to the 404 below.
                if (path.startsWith("/private_fund/v3/product/day.json") && seriesAnswered) {
                    return body("[{\"name\":\"稳健一号\",\"list\":[{\"date\":\"2024-01-02\",\"percent\":0.0},{\"date\":\"2024-03-01\",\"percent\":0.0523}]},"
                            + "{\"name\":\"沪深300\",\"list\":[{\"date\":\"2024-01-02\",\"percent\":0.0},{\"date\":\"2024-03-01\",\"percent\":-0.01}]}]");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        String url = server.url("/").toString();
        // The trailing slash of server.url("/") is cut off before the URL becomes the app's server
        // base.
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        // An error interceptor whose methods do nothing and which intercepts no error code.
        SNBFClientImpl client = new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication())
                .setConfig(new ErrorInterceptor() {
                    @Override public boolean shouldIntercept(String errorCode) { return false; }
                    @Override public void onErrorIntercept(SNBFApiError apiError) { }
                    @Override public void onError(Throwable e) { }
                    @Override public void onGc() { }
                }).build();
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), client);
        ApiManager.ensureInitialized();
        // Saves a logged-in, non-anonymous user with an access token, so the page loads as it
        // would for a signed-in user.
        AccountSession.getInstance().saveLogonResult(new Gson().fromJson(
                "{\"accessToken\":\"token-1\",\"expiresIn\":30,\"user\":{\"id\":7,\"anonymous\":false,\"screen_name\":\"u7\"}}",
                LoginResult2.class));
    }

    @After
    public void stop() throws Exception {
        // Resets the server URL so later tests do not point at this closed server.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    private static MockResponse body(String json) {
        return new MockResponse().setBody(json);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times, 10 ms apart (about 3 seconds at most), running pending
        // main-looper tasks each time. It never fails on its own, so a timeout shows up in the
        // assertions that follow.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
    }

    private ActivityController<PrivateDetailActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateDetailActivity.class)
                .putExtra("extra_intent_private_symbol", "P000001");
        return Robolectric.buildActivity(PrivateDetailActivity.class, intent).setup();
    }

    @Test
    public void showsTheFundsNameFiguresAndMetrics() throws Exception {
        PrivateDetailActivity activity = open().get();
        TextView name = activity.findViewById(R.id.action_bar_stock_name);
        TextView launch = activity.findViewById(R.id.tv_establish_date);
        TextView sharp = activity.findViewById(R.id.tv_this_sharp_raito);
        // Name, launch date and the this_sharp_raito value come from three different replies, so
        // the wait covers all three.
        waitFor(() -> name.getText().length() > 0 && launch.getText().length() > 0 && sharp.getText().length() > 0);

        assertEquals("稳健一号", name.getText().toString());
        assertEquals("P000001", ((TextView) activity.findViewById(R.id.title_bar_symbol)).getText().toString());
        assertEquals("2018-05-02", launch.getText().toString());
        assertEquals("1.2345", ((TextView) activity.findViewById(R.id.tv_index_value)).getText().toString());
        // The indicator 1.234 is shown to two decimals as 1.23, while the unit net value 1.2345
        // keeps all four.
        assertEquals("1.23", sharp.getText().toString());
        assertTrue(activity.findViewById(R.id.btn_buy).isEnabled());
    }

    @Test
    public void leavingBeforeTheIndicatorsArriveDoesNotCrash() throws Exception {
        // The indicators reply is held back 1 s, long enough for the page to be destroyed before
        // it arrives.
        indicatorsDelayMs = 1000;
        ActivityController<PrivateDetailActivity> controller = open();
        TextView name = controller.get().findViewById(R.id.action_bar_stock_name);
        waitFor(() -> name.getText().length() > 0);
        // The indicators request must already be out, so its late answer really lands after the
        // page is gone.
        assertTrue(paths.stream().anyMatch(p -> p.startsWith("/private_fund/v4/product/analysis_indicators/query.json")));

        // the user leaves; the indicators answer afterwards
        controller.pause().stop().destroy();
        // 200 rounds of 10 ms give 2 s, past the 1 s delay, and running the looper each round lets
        // the late reply be handled.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        // Reaching this line means handling the late reply threw nothing.
        assertTrue(controller.get().isDestroyed());
    }

    @Test
    public void aFundWithoutAnAnnualReturnStillShowsItsFigures() throws Exception {
        // The metrics reply now has no annual_return_year field.
        annualReturn = "";
        PrivateDetailActivity activity = open().get();
        TextView launch = activity.findViewById(R.id.tv_establish_date);
        waitFor(() -> launch.getText().length() > 0);

        assertEquals("2018-05-02", launch.getText().toString());
        assertEquals("1.2345", ((TextView) activity.findViewById(R.id.tv_index_value)).getText().toString());
        // The annual rate field stays empty while the other figures still show.
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_establish_rate)).getText().toString());
    }

    @Test
    public void aTapOnTheProfitChartBeforeItsSeriesCameIsHarmless() throws Exception {
        seriesAnswered = false;
        PrivateDetailActivity activity = open().get();
        TextView launch = activity.findViewById(R.id.tv_establish_date);
        // The wait also covers the series request having been sent, which now gets a 404.
        waitFor(() -> launch.getText().length() > 0 && paths.stream().anyMatch(p -> p.startsWith("/private_fund/v3/product/day.json")));
        android.view.View chart = activity.findViewById(R.id.press_line_chart);
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point make a tap on the chart.
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 20, 20, 0));
        ShadowLooper.shadowMainLooper().idle();

        // With no series, the point detail row stays hidden and the page keeps its figures.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.ll_point).getVisibility());
        assertEquals("2018-05-02", launch.getText().toString());
    }

    @Test
    public void anUnconfirmedInvestorIsAskedToConfirmFirst() throws Exception {
        confirmed = "false";
        PrivateDetailActivity activity = open().get();
        // The state reply says the investor is unconfirmed, so the test waits for a dialog to
        // show.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Cancelling the dialog finishes the page; no risk check is requested and the fund name is
        // never filled.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(paths.stream().anyMatch(p -> p.contains("/risk/")));
        assertEquals("", ((TextView) activity.findViewById(R.id.action_bar_stock_name)).getText().toString());
    }

    @Test
    public void theBigChartShowsTheFundAgainstItsIndex() throws Exception {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The big chart is started through its launcher from a plain host activity, and the intent
        // the launcher started is used to build it.
        BigChartActivity.Launcher.start(host, "稳健一号", "P000001");
        Intent intent = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        BigChartActivity chart = Robolectric.buildActivity(BigChartActivity.class, intent).setup().get();
        TextView index = chart.findViewById(R.id.tv_referred_index_name);
        waitFor(() -> index.getText().length() > 0);

        assertEquals("稳健一号", ((TextView) chart.findViewById(R.id.fd_name)).getText().toString());
        assertEquals("沪深300", index.getText().toString());
        // The chart must request the day series with period=all.
        assertTrue(paths.stream().anyMatch(p -> p.startsWith("/private_fund/v3/product/day.json") && p.contains("period=all")));
    }
}
