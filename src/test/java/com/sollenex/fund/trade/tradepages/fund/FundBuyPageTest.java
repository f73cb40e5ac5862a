/*
 * Runs a full fund buy against a local MockWebServer. The dispatcher answers each known path with
 * canned JSON and records every request. The test opens the fund activity, hands an order to the
 * order handler, fills in and confirms the buy page, taps six keys in the password dialog, then
 * reads the recorded buy request body. Every step is polled with waitFor, which idles the main
 * looper and draws the window each round. find searches the shared request list, and field and
 * setField reach private state by reflection. activity is assigned before the first waitFor so the
 * rounds can draw the window.
 */
package com.sollenex.fund.trade.tradepages.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.sollenex.android.base.AppInitializer;
import com.sollenex.android.ComponentLoader;
import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.order.FundOrderHandler;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.trade.R;
import com.sollenex.fund.trade.result.PurchasingSuccessPage;
import com.sollenex.fund.trade.ui.dialog.TradePasswordDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The fund buy job as a signed-in user runs it: the order handler opens the buy page, the amount
 * is typed and confirmed, the trade password dialog (opened through the trade module's service)
 * takes six digits, and the buy request carries the amount and the encoded password; the result
 * page follows.
 */
@RunWith(RobolectricTestRunner.class)
public class FundBuyPageTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * A copy-on-write list, because the dispatcher adds requests on the server's threads while the
     * test thread iterates the list in find.
     */
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private XQFundActivity activity;

    @Before
    public void start() throws Exception {
        // Each request is recorded before it is answered. A path with no match gets "{}", so
        // callers still receive parseable JSON. Most paths match by prefix, so query strings don't
        // stop a match; the fund detail path must match exactly.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String path = request.getPath();
                String body = "{}";
                if (path.equals("/fund/000216")) {
                    body = "{\"fd_code\":\"000216\",\"fd_name\":\"Harbor Gold ETF\",\"fd_status\":1,\"risk_level\":1}";
                } else if (path.startsWith("/v4/account/pay-channels/list")) {
                    body = "{\"list\":[{\"channel\":\"c\",\"name\":\"Bank\",\"if_usable\":true,\"amount\":50000,"
                            + "\"transaction_account_id\":\"ta-1\"}]}";
                } else if (path.startsWith("/v4/fund/order/trade_info")) {
                    body = "{\"fd_code\":\"000216\",\"fd_name\":\"Harbor Gold ETF\",\"min\":10,\"risk_level\":1}";
                } else if (path.startsWith("/provider/session/token")) {
                    body = "{\"session_token\":\"tok-1\"}";
                } else if (path.startsWith("/v4/fund/order/buy")) {
                    body = "{\"order_id\":\"o-1\",\"fd_code\":\"000216\",\"amount\":100}";
                }
                return new MockResponse().setBody(body);
            }
        });
        server.start();
        // server.url("") ends in "/", and the trailing slash is cut so that request paths, which
        // start with "/", don't produce a double slash when appended.
        HttpClient.setBaseUrl(server.url("").toString().replaceAll("/$", ""));
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void aBuyGoesOutWithTheTypedAmountAndTheEncodedPassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app, the Fresco image pipeline and SimpleDraweeView are set up before the activity
        // is built, because Fresco's drawee views throw if they are inflated before
        // initialization.
        AppInitializer.init(app);
        com.facebook.imagepipeline.core.ImagePipelineFactory.initialize(app);
        com.facebook.drawee.view.SimpleDraweeView.initialize(
                new com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier(app));
        ComponentLoader.getAppBridge().refreshSession(app);
        // The activity opens on the fund 000216 URL; the wait below confirms the detail request
        // reached the server before the order is placed.
        activity = Robolectric.buildActivity(XQFundActivity.class,
                new Intent(app, XQFundActivity.class).putExtra("key_open_url", "https://funds.example/fund/000216"))
                .setup().get();
        // The window controller is a private field of the activity, so it is read by reflection;
        // pages are then switched and queried through it.
        WindowController controller = (WindowController) field(activity, "windowController");
        waitFor(() -> find("/fund/000216") != null);
        // Writes the signed-in user id straight into the login manager's private uid field;
        // setField looks only in the manager's own class.
        setField(LoginManager.getInstance(), "uid", "1001");

        // The order as the fund detail page's buy button makes it (the page stays beneath), once
        // the order handler knows the user's account and risk.
        Order order = new Order();
        order.action = "022";
        order.fd_code = "000216";
        order.accountType = 6;
        order.orderRisk = 1;
        order.hasCheckRisk = true;
        FundOrderHandler.getInstance().buy(order, controller);
        // Waiting for payChannel as well as the page type makes sure the page has finished loading
        // its channel before the amount is typed and confirmed.
        waitFor(() -> controller.getCurrentPage() instanceof FundBuyPage && field(controller.getCurrentPage(), "payChannel") != null);
        FundBuyPage page = (FundBuyPage) controller.getCurrentPage();

        // the page's views as the window shows them (getView would build new ones)
        ((EditText) page.rootView.findViewById(R.id.input_money)).setText("100");
        ((Button) page.rootView.findViewById(R.id.buy)).performClick();
        // The password dialog is found through Robolectric's record of the most recently shown
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TradePasswordDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The six key views are clicked once each, in order, which fills the six-digit password
        // and lets the dialog submit.
        int[] keys = {R.id.tv_key_1, R.id.tv_key_2, R.id.tv_key_3, R.id.tv_key_4, R.id.tv_key_5, R.id.tv_key_6};
        for (int key : keys) {
            dialog.findViewById(key).performClick();
        }
        // Waits for both the outgoing buy request and the switch to the result page, so each
        // assertion below sees a finished flow.
        waitFor(() -> find("/v4/fund/order/buy") != null && controller.getCurrentPage() instanceof PurchasingSuccessPage);

        // readUtf8 drains the recorded body, so it is read once here and the string is reused.
        String sent = find("/v4/fund/order/buy").getBody().readUtf8();
        assertTrue(sent, sent.contains("fd_code=000216"));
        // The typed "100" is sent as "100.0", the amount's double form.
        assertTrue(sent, sent.contains("amount=100.0"));
        // "123456" as the fund server receives it (Base64)
        assertTrue(sent, sent.contains("trade_password=MTIzNDU2"));
        assertTrue(sent, sent.contains("session_token=tok-1"));
        assertEquals(PurchasingSuccessPage.class, controller.getCurrentPage().getClass());
    }

    /**
     * Returns the first recorded request, in arrival order, whose path starts with prefix, or null
     * if none has arrived yet; the waitFor conditions rely on that null.
     */
    private RecordedRequest find(String prefix) {
        for (RecordedRequest request : requests) {
            if (request.getPath().startsWith(prefix)) {
                return request;
            }
        }
        return null;
    }

    /**
     * Idles the main looper and draws the window as a frame would: the window's page switch
     * slides in on draw, which Robolectric does not run by itself.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds, each moving the looper clock on by 100 ms and sleeping 30 ms of real
        // time so server threads can answer. A condition already met skips every round. If it is
        // still false afterwards, the final assertion fails the test. One bitmap serves as the
        // drawing target for every frame, and drawing waits until activity is set.
        Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (activity != null) {
                activity.getWindow().getDecorView().draw(new Canvas(frame));
            }
            Thread.sleep(30);
        }
        assertTrue("condition not met", condition.getAsBoolean());
    }

    /**
     * Walks from the runtime class up through its superclasses and returns the first declared
     * field with this name, so a subclass field hides a parent's. It throws AssertionError when no
     * class declares the field or access fails.
     */
    private static Object field(Object owner, String name) {
        try {
            for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    java.lang.reflect.Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(owner);
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no field " + name);
    }

    /**
     * Looks only at the owner's own class, not its superclasses; a missing field throws
     * NoSuchFieldException out to the test.
     */
    private static void setField(Object owner, String name, Object value) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }
}
