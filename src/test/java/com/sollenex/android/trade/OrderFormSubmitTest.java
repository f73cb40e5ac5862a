/*
 * Drives OrderFullActivity through a confirmed buy against canned answers for stock info, trade
 * fee, order placement and bound accounts, then inspects the recorded placeOrder request.
 * confirmBuy does the shared steps: it saves a login and a trade account, opens the form by symbol
 * alone, types the price and amount, submits, and accepts the confirmation dialog. The first test
 * stores a broker write token beforehand, so the order goes straight out. The second starts
 * without a token and plays the sign-in page's bridge calls by hand through its WebView client.
 * forget removes the stored account after each test.
 */
package com.sollenex.android.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.common.WebViewActivity;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.trade.model.BrokerAccountToken;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.LoginResult2;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The 沪深 order form places a confirmed order through the broker request (placeOrder) with the stock's code and the
 * typed price and amount, and shows the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderFormSubmitTest {

    /**
     * Each path has one fixed body. placeOrder answers with an array holding one order id.
     * fetchBoundAccounts gives the broker tid and bind_url, plus one bound_full aid that matches
     * the account below.
     */
    @Rule
    public ApiServerRule server = new ApiServerRule()
            .answer("/getTradableStockInfo", "{\"stock\":{\"symbol\":\"SH600000\",\"code\":\"600000\",\"name\":\"浦发银行\"}}")
            .answer("/fetchTradeFee", "{\"calculate_amount\":5.0}")
            .answer("/placeOrder", "[{\"order_id\":\"O-1001\"}]")
            .answer("/fetchBoundAccounts", "{\"securities\":{\"tid\":\"GLZQ\",\"trader_name\":\"长江证券\",\"bind_url\":\"https://broker.example/bind\"},"
                    + "\"bound_full\":[{\"aid\":\"88001\"}],\"bound_semi\":[]}");

    /**
     * The aid 88001 ties this account to the write token saved in the first test and to the
     * bound_full entry in the answer.
     */
    private final TradeAccount account = new Gson().fromJson(
            "{\"tid\":\"GLZQ\",\"aid\":\"88001\",\"tradeBroker\":{\"tid\":\"GLZQ\",\"traderName\":\"长江证券\",\"bindUrl\":\"https://broker.example/bind\"}}", TradeAccount.class);

    @After
    public void forget() {
        // JUnit runs this even when a test fails, so the saved account never stays stored for the
        // next test.
        TradeUtils.deleteAccount(account);
    }

    @Test
    public void aConfirmedBuyGoesOutWithTheTypedPriceAndAmount() throws Exception {
        // as the broker's sign-in leaves it
        LoginHelper.getInstance().saveBrokerAccountToken(new Gson().fromJson("{\"aid\":\"88001\",\"writeToken\":\"w-1\"}", BrokerAccountToken.class));
        OrderFullActivity activity = confirmBuy();
        // The requests are read only after the form starts finishing.
        ApiServerRule.await(() -> activity.isFinishing());

        // When no placeOrder request was recorded, the whole request list is used as the assertion
        // message, so a failure shows what was actually sent.
        String order = server.requests.stream().filter(r -> r.startsWith("/placeOrder")).findFirst().orElse(server.requests.toString());
        // Price 10.5 and quantity 200 are the values confirmBuy typed. code is 600000, the value
        // from the stock-info answer, not the SH600000 symbol the form was opened with.
        assertTrue(order, order.contains("code=600000") && order.contains("price=10.5") && order.contains("quantity=200") && order.contains("direction=BUY"));
        assertTrue(ShadowToast.showedToast("委托单已提交"));
    }

    /** Without a write token the confirmed order waits on the broker's sign-in page, whose bridge hands the token back. */
    @Test
    public void anOrderWaitsForTheTokenTheBrokersSignInPageHandsBack() throws Exception {
        OrderFullActivity activity = confirmBuy();
        // With no token stored, confirming starts the broker's sign-in page instead of sending the
        // order. Its extra carries the bind_url from the fetchBoundAccounts answer.
        ApiServerRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://broker.example/bind", signIn.getStringExtra("extra_url_path"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, signIn).setup().get();
        // The WebView is found inside the page's view tree so that its client's
        // shouldOverrideUrlLoading can be called directly with bridge URLs.
        WebView web = webView(page.getWindow().getDecorView());

        // a call without a write token: the accounts are synced, no order goes out
        long synced = server.paths.stream().filter(p -> p.startsWith("/fetchBoundAccounts")).count();
        web.getWebViewClient().shouldOverrideUrlLoading(web, "js://{\"name\":\"bindBrokerAccount\",\"aid\":\"88001\"}");
        // A bridge call carrying only an aid must cause exactly three more account fetches. The
        // equality check after the wait fails if any extra fetch has arrived by then.
        ApiServerRule.await(() -> server.paths.stream().filter(p -> p.startsWith("/fetchBoundAccounts")).count() >= synced + 3);
        assertEquals(synced + 3, server.paths.stream().filter(p -> p.startsWith("/fetchBoundAccounts")).count());
        // Draining the main looper lets queued callbacks run before checking that no order was
        // sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.requests.stream().noneMatch(r -> r.startsWith("/placeOrder")));

        // This call also carries read and write tokens. The order that was waiting then goes out
        // with write_token w-2.
        web.getWebViewClient().shouldOverrideUrlLoading(web,
                "js://{\"name\":\"bindBrokerAccount\",\"aid\":\"88001\",\"read_token\":\"r-2\",\"write_token\":\"w-2\"}");
        ApiServerRule.await(() -> activity.isFinishing());
        String order = server.requests.stream().filter(r -> r.startsWith("/placeOrder")).findFirst().orElse(server.requests.toString());
        assertTrue(order, order.contains("write_token=w-2") && order.contains("code=600000") && order.contains("quantity=200"));
        assertTrue(ShadowToast.showedToast("委托单已提交"));
    }

    /** A signed-in user's buy of 浦发银行 at 10.5 for 200, confirmed after the fee request. */
    private OrderFullActivity confirmBuy() throws Exception {
        // A non-anonymous login is saved first; without one the form finishes as soon as it
        // starts, as OrderFullActivityTest checks.
        AccountSession.getInstance().saveLogonResult(new Gson().fromJson(
                "{\"accessToken\":\"token-1\",\"expiresIn\":30,\"user\":{\"id\":7,\"anonymous\":false,\"screenName\":\"\"}}", LoginResult2.class));
        TradeUtils.saveAccount(account);
        // the account in use (a test before may have left accounts of its own stored)
        TradeUtils.setCurrentAccount(account);
        // opened by the symbol alone, as a status card's 买入 opens it
        Intent intent = OrderFullActivity.createIntent(RuntimeEnvironment.getApplication(), new StockQuote(new Stock("SH600000")), null, "BUY", null, null, 0);
        OrderFullActivity activity = Robolectric.buildActivity(OrderFullActivity.class, intent).setup().get();
        ApiServerRule.await(() -> activity.findViewById(R.id.order_submit) != null);

        ((EditText) activity.findViewById(R.id.order_price_input_container).findViewById(R.id.order_input_edit_text)).setText("10.5");
        ((EditText) activity.findViewById(R.id.order_amount_input_container).findViewById(R.id.order_input_edit_text)).setText("200");
        activity.findViewById(R.id.order_submit).performClick();
        // the confirmation, after the fee request
        ApiServerRule.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_positive) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_positive).performClick();
        return activity;
    }

    /**
     * Returns the first WebView found in a depth-first walk of view and its children, or null if
     * there is none. A view that is not a ViewGroup ends the loop at once, because the instanceof
     * test is part of the loop condition.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
