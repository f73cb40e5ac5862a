/*
 * Tests drive the regular-investment set-up page inside a Robolectric activity against a
 * MockWebServer with canned answers per path. start opens the fund detail page and stores a uid
 * through reflection. open hands an order to AutoInvestManager and waits for the set-up page and
 * its trade info. Tests then work the date or inflation pickers, type an amount and run
 * confirmWithPassword. The recorded requests are searched by find and sentPlan. waitFor is the
 * only way the tests advance the looper and draw frames, and every step that waits on the network
 * or on a page switch goes through it.
 */
package com.sollenex.fund.trade.aip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sollenex.android.ComponentLoader;
import com.sollenex.android.base.AppInitializer;
import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.order.AutoInvestManager;
import com.sollenex.fund.commonlib.model.trade.AIPOrder;
import com.sollenex.fund.commonlib.model.trade.IntelligentAIPOrder;
import com.sollenex.fund.trade.R;
import com.sollenex.fund.trade.ui.dialog.TradePasswordDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The regular investment (AIP) set-up as a signed-in user runs it: the order handler opens the
 * set-up page, the day is picked on the picker's wheels, the amount typed, and after the trade
 * password the plan request carries the cycle, the day and the amount; the result page follows.
 * An intelligent plan takes its inflation rate from the advanced settings page's picker.
 */
@RunWith(RobolectricTestRunner.class)
public class NormalAIPPageTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Every request is recorded in arrival order. The list is shared between the server's threads
     * and the test thread.
     */
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private XQFundActivity activity;
    /**
     * The activity's private windowController, read by reflection in start. Page switches and the
     * back step run through it.
     */
    private WindowController controller;
    /**
     * Set by open to the NormalAIPPage the controller shows. view() reads the set-up page's
     * widgets through it.
     */
    private NormalAIPPage page;

    @Before
    public void start() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String path = request.getPath();
                String body = "{}";
                // The fund detail lookup is matched on the exact path. Every other branch matches
                // a prefix, because the query string is part of getPath.
                if (path.equals("/fund/000216")) {
                    body = "{\"fd_code\":\"000216\",\"fd_name\":\"Harbor Gold ETF\",\"fd_status\":1,\"risk_level\":1}";
                } else if (path.startsWith("/v4/account/pay-channels/list")) {
                    body = "{\"list\":[{\"channel\":\"c\",\"name\":\"Bank\",\"if_usable\":true,\"amount\":50000,"
                            + "\"transaction_account_id\":\"ta-1\"}]}";
                } else if (path.startsWith("/v4/fund/order/trade_info")) {
                    body = "{\"fd_name\":\"Harbor Gold ETF\",\"min\":10,\"max\":1000000,\"dailyLimit\":1000000,\"risk_level\":1}";
                } else if (path.startsWith("/coupon/list")) {
                    body = "[]";
                } else if (path.startsWith("/provider/session/token")) {
                    body = "{\"session_token\":\"tok-1\"}";
                } else if (path.startsWith("/plan/order/autoinvest/workday")) {
                    body = "{\"next_execute_date_ts\":1767139200000}";
                } else if (path.startsWith("/plan/order/autoinvest")) {
                    // bank_name "Bank" and bankcard_no "62220001" produce the "Bank(0001)" account
                    // line checked on the result page.
                    body = "{\"fdName\":\"Harbor Gold ETF\",\"amount\":\"500\",\"cycle\":1,\"investDay\":4,"
                            + "\"bank_name\":\"Bank\",\"bankcard_no\":\"62220001\",\"next_execute_date_ts\":1767139200000}";
                }
                // Any path without a branch here, including the coupon list before it, gets a
                // fixed JSON body. Without a listed path there is no error status.
                return new MockResponse().setBody(body);
            }
        });
        server.start();
        HttpClient.setBaseUrl(server.url("").toString().replaceAll("/$", ""));
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.init(app);
        com.facebook.imagepipeline.core.ImagePipelineFactory.initialize(app);
        com.facebook.drawee.view.SimpleDraweeView.initialize(
                new com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier(app));
        ComponentLoader.getAppBridge().refreshSession(app);
        // Opens the fund detail page for 000216 by URL. The AIP order is submitted on top of it in
        // open.
        activity = Robolectric.buildActivity(XQFundActivity.class,
                new Intent(app, XQFundActivity.class).putExtra("key_open_url", "https://funds.example/fund/000216"))
                .setup().get();
        controller = (WindowController) field(activity, "windowController");
        // The page is ready only once its fund detail request has reached the server.
        waitFor(() -> find("/fund/000216") != null);
        // LoginManager's uid is set directly through reflection to "1001", so the trade steps find
        // a user id.
        setField(LoginManager.getInstance(), "uid", "1001");
    }

    /**
     * Hands the order to the order handler as the fund detail page's AIP button does
     * (AutoInvestManager.openFundOrder), once the handler knows the user's account and risk.
     */
    private void open(AIPOrder order) throws Exception {
        // These fields preset the order as the detail page would leave it: fund and code type,
        // action "039", checks already done, account type 6 and risk 1.
        order.fd_code = "000216";
        order.code_type = "fund";
        order.action = "039";
        order.hasCheck = true;
        order.accountType = 6;
        order.orderRisk = 1;
        order.hasCheckRisk = true;
        AutoInvestManager.getInstance().submitOrder(order, controller);
        // Waits both for the page switch and for the page's trade info request, so the fund name
        // and the minimum amount have been requested before the test reads them.
        waitFor(() -> controller.getCurrentPage() instanceof NormalAIPPage && find("/v4/fund/order/trade_info") != null);
        page = (NormalAIPPage) controller.getCurrentPage();
        // The name comes from the trade_info answer, so seeing it shows that the answer has been
        // applied to the page.
        waitFor(() -> "Harbor Gold ETF".contentEquals(view(R.id.fund_name, TextView.class).getText()));
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void aPlanGoesOutWithThePickedCycleDayAndAmount() throws Exception {
        open(new AIPOrder());
        // weekly, on the third day of the week: the wheels of the date picker
        view(R.id.aip_date, View.class).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker dialog's NumberPickers in tree order: the first is the cycle, the second is
        // the day.
        List<NumberPicker> wheels = wheels(picker.getWindow().getDecorView(), new ArrayList<>());
        wheels.get(0).setValue(1);
        wheels.get(1).setValue(2);
        // button1 is the dialog's positive button, which applies the wheel values.
        picker.findViewById(android.R.id.button1).performClick();
        // Wheel values 1 and 2 must reach the workday lookup as cycle=1 and invest_day=4. The
        // prefix also fixes the order of the query parameters.
        waitFor(() -> find("/plan/order/autoinvest/workday?plan_code=000216&cycle=1&invest_day=4") != null);

        view(R.id.fund_amount, EditText.class).setText("500");
        confirmWithPassword();

        // Reading the Okio buffer consumes it, so the body is read once and kept in sent.
        String sent = sentPlan().getBody().readUtf8();
        assertTrue(sent, sent.contains("plan_code=000216"));
        // The typed "500" goes out as a double, "500.0".
        assertTrue(sent, sent.contains("amount=500.0"));
        // the week's days go out counted from 2 (AutoInvestManager adds one to the picked day)
        assertTrue(sent, sent.contains("cycle=1"));
        assertTrue(sent, sent.contains("invest_day=4"));
        assertTrue(sent, sent.contains("session_token=tok-1"));
        View result = controller.getCurrentPage().getView();
        assertEquals("Harbor Gold ETF", ((TextView) result.findViewById(R.id.fund_name)).getText().toString());
        // The account line is the bank name plus the last four digits of the card number:
        // "62220001" gives "Bank(0001)".
        assertEquals("Bank(0001)", ((TextView) result.findViewById(R.id.aip_account)).getText().toString());
    }

    @Test
    public void anAmountUnderTheFundsMinimumKeepsTheConfirmButtonOff() throws Exception {
        open(new AIPOrder());
        // trade_info gives a minimum of 10, so 5 keeps the confirm button off and 100 turns it on.
        view(R.id.fund_amount, EditText.class).setText("5");
        assertFalse(view(R.id.next, View.class).isEnabled());
        view(R.id.fund_amount, EditText.class).setText("100");
        assertTrue(view(R.id.next, View.class).isEnabled());
    }

    @Test
    public void anIntelligentPlanGoesOutWithTheInflationPickedInItsAdvancedSettings() throws Exception {
        open(new IntelligentAIPOrder());
        view(R.id.ll_aip_advanced_setting, View.class).performClick();
        // settled: the window drops a back step while a page still slides in
        waitFor(() -> controller.getCurrentPage() instanceof AipAdvancedSettingPage && !sliding());
        View settings = controller.getCurrentPage().getView();
        settings.findViewById(R.id.ll_inflation_rate).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Wheel value 3 should show as "3%" on the settings page and reach the set-up page as
        // 0.03.
        wheels(picker.getWindow().getDecorView(), new ArrayList<>()).get(0).setValue(3);
        picker.findViewById(android.R.id.button1).performClick();
        assertEquals("3%", ((TextView) settings.findViewById(R.id.tv_inflation_rate_num)).getText().toString());
        controller.showPrevious(); // back: the set-up page gets the settings
        // Waits until the set-up page is current again and its inflationRate field holds exactly
        // 0.03.
        waitFor(() -> controller.getCurrentPage() == page && Double.valueOf(0.03).equals(page.inflationRate));

        // The box is ticked before the amount is typed, and the test then expects the confirm
        // button to be on.
        view(R.id.checkbox, CheckBox.class).setChecked(true);
        view(R.id.fund_amount, EditText.class).setText("500");
        assertTrue(view(R.id.next, View.class).isEnabled());
        confirmWithPassword();

        String sent = sentPlan().getBody().readUtf8();
        assertTrue(sent, sent.contains("inflation=0.03"));
        // The intelligent plan's request also carries these two fixed values, along with the
        // picked inflation.
        assertTrue(sent, sent.contains("scope=5"));
        assertTrue(sent, sent.contains("run_mode=1"));
    }

    /** The confirm button, then six digits on the trade password dialog; the result page opens. */
    private void confirmWithPassword() throws InterruptedException {
        view(R.id.next, View.class).performClick();
        // The password dialog shows after the confirm click, so the test waits for it rather than
        // taking the latest dialog at once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TradePasswordDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] keys = {R.id.tv_key_1, R.id.tv_key_2, R.id.tv_key_3, R.id.tv_key_4, R.id.tv_key_5, R.id.tv_key_6};
        for (int key : keys) {
            dialog.findViewById(key).performClick();
        }
        // AIPFundSucc is the result page. It opens only after the plan request has been answered.
        waitFor(() -> controller.getCurrentPage() instanceof AIPFundSucc);
    }

    private boolean sliding() {
        try {
            // Wraps the reflection exceptions in AssertionError because the BooleanSupplier that
            // calls this cannot throw checked exceptions.
            return (Boolean) field(controller, "inAnimation");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the first POST under the plan prefix. The method check skips requests with other
     * methods on that prefix.
     */
    private RecordedRequest sentPlan() {
        for (RecordedRequest request : requests) {
            if ("POST".equals(request.getMethod()) && request.getPath().startsWith("/plan/order/autoinvest")) {
                return request;
            }
        }
        throw new AssertionError("no plan request");
    }

    /** The page's own views, as the window shows them. */
    private <T extends View> T view(int id, Class<T> type) {
        // Looks up by id only under the set-up page's root, so widgets with the same id on other
        // pages are not found.
        return type.cast(page.rootView.findViewById(id));
    }

    /**
     * Collects every NumberPicker in depth-first order into the given list. Index 0 is always the
     * first one in the tree.
     */
    private static List<NumberPicker> wheels(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Returns the earliest recorded request whose path, including its query, starts with the
     * prefix, or null.
     */
    private RecordedRequest find(String prefix) {
        for (RecordedRequest request : requests) {
            if (request.getPath().startsWith(prefix)) {
                return request;
            }
        }
        return null;
    }

    /** Idles the main looper and draws the window (the window's page switch slides in on draw). */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Each round advances the main looper by 100 ms, draws a 480x800 frame and sleeps 30 ms,
        // for at most 100 rounds. The condition is then checked once more and must hold.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            activity.getWindow().getDecorView().draw(new Canvas(frame));
            Thread.sleep(30);
        }
        assertTrue("condition not met", condition.getAsBoolean());
    }

    /**
     * Walks up from the runtime class through its superclasses, so a private field declared in a
     * base class is still found.
     */
    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    private static void setField(Object owner, String name, Object value) throws Exception {
        // Looks only at the runtime class's own fields, not its superclasses.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }
}
