/*
 * Runs the fixed-income buy and booking flows through TradePages, a shared harness that serves the
 * given path-to-JSON answers, holds the window controller, types the trade password and finds
 * recorded requests. Each test builds a fresh harness and places an order through OrderSubmitter.
 * It then waits for the page and its pay channel, types an amount, confirms, types the password
 * and checks the outgoing form body. The buy is checked on the order buy path and the booking on
 * the broker reserve path.
 */
package com.sollenex.fund.trade.tradepages.licai;

import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.sollenex.fund.commonlib.manager.order.OrderSubmitter;
import com.sollenex.fund.commonlib.model.trade.FixedOrder;
import com.sollenex.fund.trade.R;
import com.sollenex.fund.trade.tradepages.TradePages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/** The fixed-income (licai) buy and booking pages send their orders with the typed amount. */
@RunWith(RobolectricTestRunner.class)
public class FixedIncomePagesTest {
    /**
     * Each test assigns a new harness, which stop shuts down after that test.
     */
    private TradePages pages;

    @After
    public void stop() throws Exception {
        pages.stop();
    }

    /**
     * The trade info sets a minimum of 100 and a maximum of 100000, so the typed 500 and 800 both
     * lie within range; the 7-day limit check answers false.
     */
    private static Map<String, String> answers() {
        Map<String, String> answers = new LinkedHashMap<>();
        answers.put("/v4/account/pay-channels/list", "{\"list\":[{\"channel\":\"c\",\"name\":\"Bank\",\"if_usable\":true,"
                + "\"if_open\":true,\"amount\":50000,\"transaction_account_id\":\"ta-1\"}]}");
        answers.put("/v4/fund/order/trade_info", "{\"fd_code\":\"LC001\",\"fd_name\":\"Term Note\",\"min\":100,\"max\":100000,\"risk_level\":1}");
        answers.put("/v3/holding/check/7day_limit", "{\"result\":false}");
        answers.put("/provider/session/token", "{\"session_token\":\"tok-1\"}");
        answers.put("/v4/fund/order/buy", "{\"order_id\":\"o-5\",\"fd_code\":\"LC001\",\"amount\":\"500\"}");
        answers.put("/broker/reserve", "{\"order_id\":\"o-6\"}");
        return answers;
    }

    /**
     * Both tests use the same order and differ only in action: "022" for the buy and "023" for the
     * booking.
     */
    private static FixedOrder order(String action) {
        FixedOrder order = new FixedOrder();
        order.action = action;
        order.code_type = "licai";
        order.fd_code = "LC001";
        order.fd_name = "Term Note";
        order.accountType = 6;
        order.orderRisk = 1;
        order.hasCheck = true;
        order.hasCheckRisk = true;
        order.count = -1;
        return order;
    }

    @Test
    public void aBuyGoesOutWithTheTypedAmount() throws Exception {
        pages = new TradePages(answers());
        // Placing a buy order with action "022" opens FixedBuyPage in the harness window.
        OrderSubmitter.getInstance().placeBuyOrder(order("022"), pages.controller);
        pages.waitFor(() -> pages.controller.getCurrentPage() instanceof FixedBuyPage
                && TradePages.field(pages.controller.getCurrentPage(), "payChannel") != null);
        FixedBuyPage page = (FixedBuyPage) pages.controller.getCurrentPage();

        ((EditText) page.rootView.findViewById(R.id.input_money)).setText("500");
        ((Button) page.rootView.findViewById(R.id.buy)).performClick();
        // Confirming opens the trade password dialog; the harness fills it in so the order is
        // sent.
        pages.typePassword();
        pages.waitFor(() -> pages.find("/v4/fund/order/buy") != null);

        String sent = pages.find("/v4/fund/order/buy").getBody().readUtf8();
        // The typed "500" is sent as "500.0".
        assertTrue(sent, sent.contains("fd_code=LC001") && sent.contains("amount=500.0"));
    }

    @Test
    public void aBookingGoesOutAsAReserveWithTheTypedAmount() throws Exception {
        pages = new TradePages(answers());
        // The booking goes through placeRedeemOrder with action "023", and the page it opens is
        // BookingFixedPage.
        OrderSubmitter.getInstance().placeRedeemOrder(order("023"), pages.controller);
        pages.waitFor(() -> pages.controller.getCurrentPage() instanceof BookingFixedPage
                && TradePages.field(pages.controller.getCurrentPage(), "payChannel") != null);
        BookingFixedPage page = (BookingFixedPage) pages.controller.getCurrentPage();

        ((EditText) page.rootView.findViewById(R.id.input_money)).setText("800");
        ((Button) page.rootView.findViewById(R.id.buy)).performClick();
        pages.typePassword();
        // The booking is sent as a request on the broker reserve path, not the buy path.
        pages.waitFor(() -> pages.find("/broker/reserve") != null);

        String sent = pages.find("/broker/reserve").getBody().readUtf8();
        // The typed "800" is sent as "800.0".
        assertTrue(sent, sent.contains("fd_code=LC001") && sent.contains("amount=800.0"));
    }
}
