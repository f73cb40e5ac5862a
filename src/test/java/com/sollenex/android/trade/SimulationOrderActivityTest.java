/*
 * Runs SimulationOrderActivity against a local MockWebServer. Its dispatcher answers the
 * simulated-accounts, trade-submission and positions paths and returns 404 for everything else.
 * start points the app's server URL at that server and initialises the app context, engine,
 * resources, API manager and network client before any activity is built; stop clears the URL and
 * shuts the server down. open applies the app theme before setup. The tests then check three
 * things: the positions list, the submit button's enabling together with the posted trade fields,
 * and the record-kind tabs with their rows.
 */
package com.sollenex.android.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensara.framework.AppContext;
import com.sollenex.android.R;
import com.sollenex.android.ShownViews;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.commonui.widget.IndicatorTabView;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.view.OrderInputLayout;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The simulated order screen opens on an account and lists that account's positions under the
 * order form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SimulationOrderActivityTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Routing looks only at the encoded path and its prefix, so query strings never
                // change which body is returned.
                String path = request.getRequestUrl().encodedPath();
                if (path.startsWith("/fetchSimulateAccounts")) {
                    return new MockResponse().setBody("[{\"aid\":\"s1\",\"name\":\"moni\"}]");
                }
                if (path.startsWith("/submitSimulateTrade")) {
                    return new MockResponse().setBody("{\"tid\":9}");
                }
                if (path.startsWith("/fetchSimulatePositions")) {
                    return new MockResponse().setBody("[{\"market\":\"ALL\",\"list\":[{\"name\":\"浦发银行\","
                            + "\"symbol\":\"SH600000\",\"market_value\":1050,\"current\":10.5,\"shares\":100}]}]");
                }
                // Any path not matched above gets a 404 instead of a body.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        String url = server.url("/").toString();
        // server.url("/") ends with a slash. Dropping that one character gives a base URL that
        // ends at the port.
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        AppContext.init(RuntimeEnvironment.getApplication());
        AppEngine.init(RuntimeEnvironment.getApplication());
        com.sollenex.android.commonui.util.ResourceUtil.init(RuntimeEnvironment.getApplication());
        ApiManager.ensureInitialized();
        // The client is built with an ErrorInterceptor that intercepts no error code and ignores
        // every error, so failed calls do not go through the app's error handling.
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
        // AppConfig is a shared instance, so clearing its URL keeps later tests from using this
        // server after it shuts down.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    /**
     * Matches only a TextView that is currently shown and whose whole text equals text; a partial
     * match does not count. ViewGroups are searched depth-first, and the search stops at the first
     * hit.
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

    /** Opens the screen as the program does, in the app's theme (the App plugin's, which this test has not). */
    private static SimulationOrderActivity open(android.content.Intent intent) {
        ActivityController<SimulationOrderActivity> controller = Robolectric.buildActivity(SimulationOrderActivity.class, intent);
        // setTheme is called on the activity before setup runs onCreate, so the layout is inflated
        // with SNB_Theme.
        controller.get().setTheme(R.style.SNB_Theme);
        return controller.setup().get();
    }

    @Test
    public void theAccountsPositionsAreListedUnderTheOrderForm() throws Exception {
        // The account needs only aid s1 and a name; each test builds the same one.
        SimulateAccount account = new com.google.gson.Gson().fromJson("{\"aid\":\"s1\",\"name\":\"moni\"}", SimulateAccount.class);
        SimulationOrderActivity activity = open(
                SimulationOrderActivity.createIntent(RuntimeEnvironment.getApplication(), account,
                        (com.sollenex.android.trade.model.SimulateTransaction) null));
        View root = activity.getWindow().getDecorView();
        // Up to 300 rounds of 10 ms real sleep plus 10 ms of main-looper time, about 3 s in all.
        // The sleep lets the server's answer arrive off the main thread, and the idle runs the
        // callbacks that show it.
        for (int i = 0; i < 300 && !shows(root, "浦发银行"); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(10));
        }
        assertTrue(shows(root, "浦发银行"));
    }

    @Test
    public void aBuyIsSubmittableOnlyWithPriceAndAmountAndIsRecordedOnTheServer() throws Exception {
        SimulateAccount account = new com.google.gson.Gson().fromJson("{\"aid\":\"s1\",\"name\":\"moni\"}", SimulateAccount.class);
        // This createIntent overload also takes an order type, a symbol and 11. Only the symbol is
        // later checked in the posted body.
        SimulationOrderActivity activity = open(
                SimulationOrderActivity.createIntent(RuntimeEnvironment.getApplication(), account, "BUY", "SH600000", 11));
        ShadowLooper.idleMainLooper();
        TextView submit = activity.findViewById(R.id.order_submit_text);
        com.sollenex.android.trade.view.OrderInputLayout price = activity.findViewById(R.id.order_buy_price);
        com.sollenex.android.trade.view.OrderInputLayout amount = activity.findViewById(R.id.order_buy_amount);

        price.getEditText().setText("10.5");
        // Submit stays disabled with only a price and becomes enabled once the amount is filled
        // too, so both inputs are needed.
        assertFalse(submit.isEnabled());
        amount.getEditText().setText("100");
        assertTrue(submit.isEnabled());
        submit.performClick();

        RecordedRequest sent;
        // Requests are taken in arrival order and skipped until the trade submission, since the
        // screen's own fetches arrive first.
        do {
            sent = server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS);
        } while (!sent.getPath().startsWith("/submitSimulateTrade"));
        String body = sent.getBody().readUtf8();
        // The trade is posted as a form body. A BUY at the typed values must carry symbol, price
        // 10.5, shares 100 and type=1.
        assertTrue(body, body.contains("symbol=SH600000") && body.contains("price=10.5") && body.contains("shares=100") && body.contains("type=1"));
        // Waits for the success toast with the same bounded poll as above.
        for (int i = 0; i < 300 && !"记录已添加".equals(String.valueOf(ShadowToast.getTextOfLatestToast())); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(10));
        }
        assertEquals("记录已添加", ShadowToast.getTextOfLatestToast());
    }

    /** Each kind of record is a tab that shows its word; the chosen one shows only its own rows, and the submit shows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachKindOfRecordIsATabShowingItsOwnRows() {
        SimulateAccount account = new com.google.gson.Gson().fromJson("{\"aid\":\"s1\",\"name\":\"moni\"}", SimulateAccount.class);
        SimulationOrderActivity activity = open(
                SimulationOrderActivity.createIntent(RuntimeEnvironment.getApplication(), account, "BUY"));
        ShadowLooper.idleMainLooper();
        ViewGroup tabs = activity.findViewById(R.id.order_tab_layout);
        // Four tabs are expected, one for each kind of record, and each tab's label must actually
        // draw.
        assertEquals(4, tabs.getChildCount());
        for (int i = 0; i < 4; i++) {
            // The NATIVE graphics mode set on this test lets drawsSomething work on rendered
            // output.
            assertTrue(ShownViews.drawsSomething(((IndicatorTabView) tabs.getChildAt(i)).getTextView()));
        }
        OrderInputLayout price = activity.findViewById(R.id.order_buy_price);
        OrderInputLayout dividend = activity.findViewById(R.id.ten_stocks_bonus_dividend);
        // The form starts on the buy kind: the price input is shown and the dividend input is
        // hidden.
        assertTrue(price.isShown() && !dividend.isShown());

        // The third tab switches to the kind that has the dividend input. The price input then
        // hides, while the dividend's title and the submit text still draw.
        tabs.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(price.isShown());
        assertTrue(ShownViews.drawsSomething(dividend.getTitleText()));
        assertTrue(ShownViews.drawsSomething(activity.findViewById(R.id.order_submit_text)));
    }
}
