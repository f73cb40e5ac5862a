/*
 * Three tests build an order helper for the cash buy with plain widgets: an input, a hint, a
 * confirm button and a spare text view. No activity or network is involved. setUp gives the cash
 * info a buy limit of 100 and the single pay channel "b1" a card limit of 5000. Each test types an
 * amount and calls refresh, then reads the confirm button's state and the hint text.
 */
package com.sollenex.fund.trade.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.fund.commonlib.model.CashInfo;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.trade.Order;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The cash (现金宝) buy rules as the buy page's order helper applies them: an amount below the
 * cash fund's buy limit keeps the confirm button off, one above the bank card's limit says so, and
 * one in between is accepted with the fee hint.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CashBuyLimitTest {
    private EditText input;
    private TextView hint;
    private Button confirm;
    private PlanOrderHandler handler;
    private final CashInfo cashInfo = new CashInfo();
    private final PayChannel payChannel = new PayChannel();
    private final Order order = new Order();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        input = new EditText(app);
        hint = new TextView(app);
        confirm = new Button(app);
        // The handler gets the widgets it writes to: the input, the hint, the confirm button and
        // one extra TextView.
        handler = OrderHelper.create("xjb", "022", input, hint, confirm, new TextView(app));
        cashInfo.buy_limit = 100;
        PayChannel.Channel card = new PayChannel.Channel();
        card.channel = "b1";
        card.amount = 5000;
        payChannel.list = new ArrayList<>();
        payChannel.list.add(card);
        // The order's channel "b1" matches the card's channel, which ties the order to that card's
        // 5000 limit.
        order.action = "022";
        order.channel = "b1";
    }

    private void type(String amount) {
        input.setText(amount);
        // refresh must follow setText, because the test checks the state that refresh produces
        // from the typed amount.
        handler.refresh(cashInfo, order, null, payChannel);
    }

    @Test
    public void anAmountBelowTheBuyLimitIsRefused() {
        // 50 is under the buy limit of 100.
        type("50");
        assertFalse(confirm.isEnabled());
    }

    @Test
    public void anAmountOverTheBankCardLimitIsRefusedWithItsReason() {
        // 6000 is over the card's 5000, and the hint gets the bank-card-limit message.
        type("6000");
        assertFalse(confirm.isEnabled());
        assertTrue(hint.getText().toString(), hint.getText().toString().contains("买入金额超过银行卡限额"));
    }

    @Test
    public void anAmountWithinBothLimitsIsAcceptedWithTheFeeHint() {
        // 1000 is between the limits of 100 and 5000.
        type("1000");
        assertTrue(confirm.isEnabled());
        assertEquals("· 免申购费", hint.getText().toString());
    }
}
