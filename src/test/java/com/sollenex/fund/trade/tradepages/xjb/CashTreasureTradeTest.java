/*
 * Drives the cash treasure pages through TradePages, with a fresh copy of one set of canned
 * answers per test. For buy and sale, the money fund order handler opens the page; the test types
 * an amount, presses the button, types the password, and checks the recorded request and the
 * result page. Two more tests open the remittance result page straight through the route manager,
 * with an order response in the bundle. They check what the page shows and that its loading state
 * clears. The text helper reads views from whatever page is current, so it is used only after a
 * wait has reached the expected page.
 */
package com.sollenex.fund.trade.tradepages.xjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.fund.commonlib.manager.order.MoneyFundOrderHandler;
import com.sollenex.fund.commonlib.model.OrderResp;
import com.sollenex.fund.commonlib.model.trade.CashOrder;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.trade.R;
import com.sollenex.fund.trade.tradepages.TradePages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/** The cash treasure (XJB) buy and sale pages send their orders, and the result pages show them. */
@RunWith(RobolectricTestRunner.class)
public class CashTreasureTradeTest {
    private TradePages pages;

    @After
    public void stop() throws Exception {
        pages.stop();
    }

    /**
     * Static, since it uses no instance state. Each call builds a new map, so one test's put never
     * leaks into another.
     */
    private static Map<String, String> answers() {
        Map<String, String> answers = new LinkedHashMap<>();
        // The single sale option, real time with amount 10000, is what the sale test later sees as
        // is_realtime=true.
        answers.put("/moneyfund/infos", "{\"fd_code\":\"000730\",\"buy_limit\":50000,\"sale_info\":"
                + "[{\"is_realtime\":true,\"amount\":10000,\"title\":\"Fast\",\"desc\":\"now\"}]}");
        // The channel carries amount 50000 and volume 800, both above the amounts typed in the buy
        // and sale tests.
        answers.put("/v4/account/pay-channels/list", "{\"list\":[{\"channel\":\"c\",\"name\":\"Bank\",\"if_usable\":true,"
                + "\"if_open\":true,\"amount\":50000,\"volume\":800,\"transaction_account_id\":\"ta-1\"}]}");
        answers.put("/provider/session/token", "{\"session_token\":\"tok-1\"}");
        answers.put("/moneyfund/order/buy", "{\"order_id\":\"o-1\",\"fd_code\":\"000730\",\"amount\":\"100\","
                + "\"channel\":\"c\",\"bank_name\":\"Bank\",\"bankcard_no\":\"62220012\",\"desc\":[\"sent\",\"today\"]}");
        answers.put("/moneyfund/order/sale", "{\"order_id\":\"o-2\",\"fd_code\":\"000730\",\"amount\":\"50\","
                + "\"channel\":\"c\",\"bank_name\":\"Bank\",\"bankcard_no\":\"62220012\",\"desc\":[\"sent\",\"today\"]}");
        // The public account answer supplies the account name and the formatted number that the
        // remittance test waits for.
        answers.put("/app/big_remit_account", "{\"public_acco\":{\"bank_acco_name\":\"Fund Sales Co\","
                + "\"bank_acco_no\":\"1100\",\"format_bank_acco_no\":\"1100 0000\",\"bank_name\":\"City Bank\",\"branch_name\":\"Main\"}}");
        return answers;
    }

    @Test
    public void aBuyGoesOutWithTheTypedAmountAndItsResultShowsIt() throws Exception {
        pages = new TradePages(answers());
        CashOrder order = new CashOrder();
        order.action = "022";
        order.code_type = "xjb";
        order.fd_code = "000730";
        order.accountType = 6;
        order.hasCheckRisk = true;
        order.count = -1;
        MoneyFundOrderHandler.getInstance().doBuy(order, pages.controller);
        // Waits until the page has set payChannel, so the channel answer has been applied before
        // typing.
        pages.waitFor(() -> pages.controller.getCurrentPage() instanceof XJBBuyPage
                && TradePages.field(pages.controller.getCurrentPage(), "payChannel") != null);
        XJBBuyPage page = (XJBBuyPage) pages.controller.getCurrentPage();

        ((EditText) page.rootView.findViewById(R.id.input_money)).setText("100");
        ((Button) page.rootView.findViewById(R.id.buy)).performClick();
        pages.typePassword();
        // Waits for the result page rather than for the request, so both the request and the shown
        // result are ready for the checks below.
        pages.waitFor(() -> pages.controller.getCurrentPage() instanceof XJBTradeResultPage);

        String sent = pages.find("/moneyfund/order/buy").getBody().readUtf8();
        // Form fields: the typed "100" goes out as amount=100.0 beside the fund code.
        assertTrue(sent, sent.contains("fdCode=000730") && sent.contains("amount=100.0"));
        // The result page shows the same amount with two decimals: 100 shows as "100.00".
        assertEquals("100.00", text("amountView"));
    }

    @Test
    public void aSaleGoesOutWithTheTypedVolume() throws Exception {
        pages = new TradePages(answers());
        CashOrder order = new CashOrder();
        order.action = "024";
        order.code_type = "xjb";
        order.fd_code = "000730";
        order.accountType = 6;
        order.transactionAccountId = "ta-1";
        MoneyFundOrderHandler.getInstance().sell(order, pages.controller);
        // Waits for both the fund info and the channel fields, so the sale options and the held
        // volume are loaded before typing.
        pages.waitFor(() -> pages.controller.getCurrentPage() instanceof XJBSalePage
                && TradePages.field(pages.controller.getCurrentPage(), "cashInfo") != null
                && TradePages.field(pages.controller.getCurrentPage(), "payChannel") != null);
        XJBSalePage page = (XJBSalePage) pages.controller.getCurrentPage();

        ((EditText) page.rootView.findViewById(R.id.input_money)).setText("50");
        ((Button) page.rootView.findViewById(R.id.buy)).performClick();
        pages.typePassword();
        pages.waitFor(() -> pages.controller.getCurrentPage() instanceof XJBTradeResultPage);

        String sent = pages.find("/moneyfund/order/sale").getBody().readUtf8();
        // 50 goes out as amount=50.0, and is_realtime=true matches the single sale option in the
        // fund info answer.
        assertTrue(sent, sent.contains("amount=50.0") && sent.contains("is_realtime=true"));
    }

    @Test
    public void theRemittanceResultShowsTheAccountToPayInto() throws Exception {
        pages = new TradePages(answers());
        OrderResp resp = new OrderResp();
        // amount is a string here; tips is an empty array rather than null.
        resp.amount = "200000";
        resp.tips = new String[0];
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_buy_cash_treasure_resp", resp);
        // Opens the route directly, with no order handler in between; the response travels under
        // key_buy_cash_treasure_resp.
        RouteManager.getInstance().openPage(pages.controller, 170, bundle);
        // Also waits for the account request, so the page has asked for the public account before
        // its fields are read.
        pages.waitFor(() -> pages.controller.getCurrentPage() instanceof TransformerResultPage
                && pages.find("/app/big_remit_account") != null);
        // (the page first shows the account a former visit saved)
        pages.waitFor(() -> "1100 0000".equals(text("accountNumberText")));
        // The string "200000" is shown grouped, with two decimals, as "200,000.00".
        assertEquals("200,000.00", text("amountText"));
        assertEquals("Fund Sales Co", text("accountNameText"));
    }

    @Test
    public void theRemittanceResultWithNoWireCardLeavesNoLoadingOverThePage() throws Exception {
        Map<String, String> answers = answers();
        // Only this test answers the wire cards path: show_switch is false and the channel list is
        // empty.
        answers.put("/moneyfund/wire/cards", "{\"show_switch\":false,\"channels\":[]}");
        pages = new TradePages(answers);
        OrderResp resp = new OrderResp();
        resp.amount = "200000";
        resp.tips = new String[0];
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_buy_cash_treasure_resp", resp);
        RouteManager.getInstance().openPage(pages.controller, 170, bundle);
        pages.waitFor(() -> pages.controller.getCurrentPage() instanceof TransformerResultPage
                && pages.find("/moneyfund/wire/cards") != null);
        // Held as Object, since its fields are read by name through TradePages.field.
        Object page = pages.controller.getCurrentPage();

        // no loading is pending or shown once the (empty) card list is in
        pages.waitFor(() -> {
            // Both conditions are polled together: loadingHandler must have no queued message
            // whose what is 1, and mLoadingDialog must be either null or not showing.
            Dialog loading = (Dialog) TradePages.field(page, "mLoadingDialog");
            return !((Handler) TradePages.field(page, "loadingHandler")).hasMessages(1)
                    && (loading == null || !loading.isShowing());
        });
    }

    /** The text of a view the current page holds (the one the window shows). */
    private String text(String viewField) {
        // Reads the named view field from the current page by reflection and returns its text as a
        // String.
        return ((TextView) TradePages.field(pages.controller.getCurrentPage(), viewField)).getText().toString();
    }
}
