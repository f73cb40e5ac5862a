/*
 * Opens each holding detail page by its page id inside a Robolectric activity backed by a
 * MockWebServer, then polls the view tree until the server's figures appear in their shown form.
 * Each test builds a Dispatcher from path-prefix and body pairs and passes the page's arguments in
 * a Bundle under key_data. It then waits on formatted text such as grouped amounts and signed
 * gains. A user is signed in before every test so the pages' requests run as logged in, and the
 * server is shut down after each test.
 */
package com.sollenex.fund.account.holding;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.model.User;
import com.sollenex.fund.quoation.FundPages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The holding detail pages, opened by the page ids the fund tab and the pages route by: a fund
 * holding (93), the cash holding (27), a plan's child fund (188) and the daily gains (62).
 */
@RunWith(RobolectricTestRunner.class)
public class HoldingPageTest {
    /**
     * One server per test instance; FundPages.open is given it together with the dispatcher for
     * that test.
     */
    private final MockWebServer server = new MockWebServer();

    /**
     * Runs before every test so each page opens with a logged-in user; the uid and token are fixed
     * test values.
     */
    @Before
    public void signIn() {
        User user = new User();
        user.setUid("8001");
        user.setAccessToken("token-8001");
        LoginManager.getInstance().setUser(user, false);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Arguments come in pairs: even indexes are path prefixes, odd ones the body sent for them.
     * The prefix is compared against the path including its query string, and the first pair that
     * matches wins, so a short prefix listed before a longer one would answer in its place. A
     * request matching nothing gets a 404, which the tests rely on for calls whose answer doesn't
     * matter.
     */
    private static Dispatcher answering(final String... pathsAndBodies) {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                for (int i = 0; i < pathsAndBodies.length; i += 2) {
                    if (request.getPath().startsWith(pathsAndBodies[i])) {
                        return new MockResponse().setBody(pathsAndBodies[i + 1]);
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        };
    }

    /**
     * Passes the page id under key_page_id and the page's arguments under key_data, and returns
     * the decor view so findText searches the whole window.
     */
    private static View open(MockWebServer server, Dispatcher dispatcher, int pageId, Bundle data) throws Exception {
        XQFundActivity activity = FundPages.open(server, dispatcher,
                new Intent().putExtra("key_page_id", pageId).putExtra("key_data", data));
        return activity.getWindow().getDecorView();
    }

    /**
     * Polls up to 60 rounds. Each round advances the main looper's clock by 100 ms so posted UI
     * work runs, then sleeps 50 ms of real time so the HTTP client's background threads can reach
     * the server. The loop stops once the text is found; if it never is, the assertion fails with
     * the text as its message.
     */
    private static void waitFor(View root, String text) throws Exception {
        for (int i = 0; i < 60 && FundPages.findText(root, text) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertNotNull(text, FundPages.findText(root, text));
    }

    @Test
    public void theFundHoldingPageShowsTheServersHolding() throws Exception {
        // Page 93 with type fund asks for the fund detail by code; trade_info and holding together
        // make up the one answer.
        Dispatcher dispatcher = answering("/holding/fund/detail?fd_code=000216",
                "{\"trade_info\":{\"can_buy\":true,\"can_sale\":true},"
                        + "\"holding\":{\"type\":\"fund\",\"code\":\"000216\",\"name\":\"Harbor Gold Fund\","
                        + "\"market_value\":12345.67,\"daily_gain\":1.5,\"hold_gain\":12.5,\"hold_gain_rate\":3.2}}");
        Bundle data = new Bundle();
        data.putString("key_code", "000216");
        data.putString("key_type", "fund");
        data.putString("key_fd_name", "Harbor Gold Fund");
        View root = open(server, dispatcher, 93, data);
        // The market value 12345.67 is expected grouped with two decimals, and the daily gain 1.5
        // as +1.50 with an explicit sign.
        waitFor(root, "12,345.67");
        waitFor(root, "+1.50");
    }

    @Test
    public void aFundOfSubTypeFourIsShownAsAMoneyFundWithItsTotalGain() throws Exception {
        // sub_type "4" in trade_info switches the page to its money fund layout, where total_gain
        // is shown; no daily_gain is in this answer.
        Dispatcher dispatcher = answering("/holding/fund/detail?fd_code=000217",
                "{\"trade_info\":{\"sub_type\":\"4\"},\"holding\":{\"code\":\"000217\",\"name\":\"Harbor Money\","
                        + "\"market_value\":500,\"hold_gain\":12.5,\"total_gain\":-7.25}}");
        Bundle data = new Bundle();
        data.putString("key_code", "000217");
        data.putString("key_type", "fund");
        View root = open(server, dispatcher, 93, data);
        waitFor(root, "-7.25");
        waitFor(root, "暂无收益"); // no daily gain sent
    }

    @Test
    public void aPlanHoldingIsShownOnceItsInfoTradeInfoConvertFlagAndHoldingAreIn() throws Exception {
        // A plan needs four answers (the plan info, its trade info, the convert flag and the
        // holding) before its figures show.
        Dispatcher dispatcher = answering("/plan/CSI001", "{\"planCode\":\"CSI001\",\"planName\":\"Harbor Plan\",\"type\":\"1\"}",
                "/plan/order/trade_info?plan_code=CSI001", "{\"status\":1}",
                "/plan/convert/flag?plan_code=CSI001", "{\"flag\":true}",
                "/holding/plan/detail?plan_code=CSI001", "{\"totalAssets\":6789.01,\"dailyGain\":-2.5}");
        Bundle data = new Bundle();
        data.putString("key_code", "CSI001");
        data.putString("key_type", "plan");
        View root = open(server, dispatcher, 93, data);
        // totalAssets 6789.01 comes out as 6,789.01, and dailyGain -2.5 as -2.50 with the minus
        // sign kept.
        waitFor(root, "6,789.01");
        waitFor(root, "-2.50");
    }

    @Test
    public void aPrivateFundHoldingIsShownOnceItsDetailHoldingTradeStatusAndOpenTipAreIn() throws Exception {
        // Type pf makes page 93 load a private fund from four paths; only marketValue is checked
        // once all four have answered.
        Dispatcher dispatcher = answering("/private_fund/PF001", "{\"name\":\"Harbor Private\",\"rate_type\":\"1\",\"auto_invest_status\":\"0\",\"risk_rating_level\":\"3\",\"fd_status\":\"1\"}",
                "/holding/fund/item?fd_code=PF001", "{\"fdCode\":\"PF001\",\"fdName\":\"Harbor Private\",\"marketValue\":98765.43}",
                "/fund/trade_status?fd_code=PF001", "{\"can_buy\":true}",
                "/fund/PF001/open/tips", "{\"items\":[]}");
        Bundle data = new Bundle();
        data.putString("key_code", "PF001");
        data.putString("key_type", "pf");
        View root = open(server, dispatcher, 93, data);
        waitFor(root, "98,765.43");
    }

    @Test
    public void theCashHoldingPageShowsTheServersHolding() throws Exception {
        // Page 27 takes no arguments. It first asks for the money fund info, and the fd_code in
        // that answer, 000730, becomes the code of the holding request that follows.
        Dispatcher dispatcher = answering("/moneyfund/infos", "{\"fd_code\":\"000730\"}",
                "/holding/fund/item?fd_code=000730", "{\"fdCode\":\"000730\",\"marketValue\":8800.5,\"dailyGain\":0.88}");
        View root = open(server, dispatcher, 27, new Bundle());
        waitFor(root, "8,800.50");
        waitFor(root, "+0.88");
    }

    @Test
    public void theCashHoldingsTotalGainIsShownWithoutADailyGain() throws Exception {
        // The same two answers, with totalGain in place of dailyGain; 66.5 is expected as +66.50.
        Dispatcher dispatcher = answering("/moneyfund/infos", "{\"fd_code\":\"000730\"}",
                "/holding/fund/item?fd_code=000730", "{\"fdCode\":\"000730\",\"marketValue\":8800.5,\"totalGain\":66.5}");
        View root = open(server, dispatcher, 27, new Bundle());
        waitFor(root, "+66.50");
    }

    @Test
    public void theChildFundPageShowsThePlansFund() throws Exception {
        // Page 188 takes the plan code and fund code as separate arguments and sends both in one
        // query.
        Dispatcher dispatcher = answering("/holding/plan/item?plan_code=CSI001&fd_code=000216",
                "{\"fd_code\":\"000216\",\"fd_name\":\"Harbor Gold Fund\",\"market_value\":2345.6}");
        Bundle data = new Bundle();
        data.putString("key_plan_code", "CSI001");
        data.putString("key_fd_code", "000216");
        View root = open(server, dispatcher, 188, data);
        waitFor(root, "Harbor Gold Fund");
        waitFor(root, "2,345.60");
    }

    @Test
    public void theDailyGainsAreListedWithTheirSign() throws Exception {
        // The gains list is answered together with the product info and fund holding the page also
        // asks for. The bare /holding/fund/item prefix matches whatever query that request
        // carries. The two dates are millisecond timestamps one day apart.
        Dispatcher dispatcher = answering("/holding/daily_gains?code=000216",
                "[{\"trade_date\":1700000000000,\"daily_gain\":12.5},{\"trade_date\":1699913600000,\"daily_gain\":-3.2}]",
                "/app/product_info/item", "{\"code\":\"000216\",\"type\":\"fund\"}",
                "/holding/fund/item", "{\"fdCode\":\"000216\",\"totalGain\":99.5,\"holdGain\":9.5}");
        Bundle data = new Bundle();
        data.putString("key_code", "000216");
        View root = open(server, dispatcher, 62, data);
        // A positive gain is shown as +12.50 and a negative one as -3.20.
        waitFor(root, "+12.50");
        waitFor(root, "-3.20");
    }

    @Test
    public void noDailyGainsShowsTheEmptyView() throws Exception {
        Bundle data = new Bundle();
        data.putString("key_code", "000216");
        // An empty array is a valid answer while every other request gets a 404; the page then
        // shows its empty view text.
        View root = open(server, answering("/holding/daily_gains?code=000216", "[]"), 62, data);
        waitFor(root, "还没有收益");
    }
}
