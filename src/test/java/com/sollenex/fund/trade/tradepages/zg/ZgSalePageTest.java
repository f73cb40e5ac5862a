/*
 * Drives the ZG sale page. PeOrderHandler.submitSale opens it from a PeOrder, with canned answers
 * behind TradePages. The tests wait until the page has set its channel and fund fields before
 * touching views. The first test types an amount, presses the button, and checks the query of the
 * running sales check request that follows. The second presses sell all and checks the filled
 * amount and that the button is enabled. Apart from which fields are awaited, the two tests differ
 * only in the channel's volume.
 */
package com.sollenex.fund.trade.tradepages.zg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.sollenex.fund.commonlib.manager.order.PeOrderHandler;
import com.sollenex.fund.commonlib.model.trade.PeOrder;
import com.sollenex.fund.trade.R;
import com.sollenex.fund.trade.tradepages.TradePages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

/** A ZG sale typed on the sale page goes back to the order handler, which checks the fund's running sales again. */
@RunWith(RobolectricTestRunner.class)
public class ZgSalePageTest {
    private TradePages pages;

    @After
    public void stop() throws Exception {
        pages.stop();
    }

    @Test
    public void aTypedSaleGoesToTheOrderHandler() throws Exception {
        Map<String, String> answers = new LinkedHashMap<>();
        answers.put("/v4/account/pay-channels/list", "{\"list\":[{\"channel\":\"c\",\"name\":\"Bank\",\"if_usable\":true,"
                + "\"amount\":50000,\"volume\":500,\"transaction_account_id\":\"ta-1\"}]}");
        // max 500 is the fund's cap in the trade info; cur_nav 1.2 is not part of any assertion.
        answers.put("/v4/fund/order/trade_info", "{\"fd_code\":\"ZG001\",\"fd_name\":\"Income Fund\",\"max\":500,\"cur_nav\":1.2}");
        answers.put("/account", "{\"openTrade\":true,\"setTradePwd\":true,\"risk\":\"3\"}");
        // An empty items list answers the running sales check.
        answers.put("/trade/reserve/executing/ZG001", "{\"items\":[]}");
        pages = new TradePages(answers);
        PeOrder order = new PeOrder();
        order.action = "025";
        order.code_type = "pbf";
        order.fd_code = "ZG001";
        order.planName = "Income Fund";
        order.accountType = 6;
        order.transactionAccountId = "ta-1";
        // Set to true before the handler is called, yet the test still expects the check request
        // to follow the page's button.
        order.hasCheckReserveSaleOrder = true;
        PeOrderHandler.getInstance().submitSale(order, pages.controller);
        // Waits until the selected channel, the account cards and the fund info are all set, so
        // every answer the page reads has been applied.
        pages.waitFor(() -> pages.controller.getCurrentPage() instanceof ZgSalePage
                && TradePages.field(pages.controller.getCurrentPage(), "selectedChannel") != null
                && TradePages.field(pages.controller.getCurrentPage(), "accountCards") != null
                && TradePages.field(pages.controller.getCurrentPage(), "fundInfo") != null);
        ZgSalePage page = (ZgSalePage) pages.controller.getCurrentPage();

        ((EditText) page.rootView.findViewById(R.id.input_money)).setText("10");
        ((Button) page.rootView.findViewById(R.id.buy)).performClick();
        // Waits for the check request itself; no password step comes first in this test.
        pages.waitFor(() -> pages.find("/trade/reserve/executing/ZG001") != null);

        // the sale order the page built: the fund, the sale action and the order's account
        RecordedRequest check = pages.find("/trade/reserve/executing/ZG001");
        // The full path pins the query order: fd_code, then transaction_account_id, then action,
        // all matching the order's fields.
        assertEquals("/trade/reserve/executing/ZG001?fd_code=ZG001&transaction_account_id=ta-1&action=025", check.getPath());
    }

    @Test
    public void sellAllFillsWhatTheChannelHolds() throws Exception {
        Map<String, String> answers = new LinkedHashMap<>();
        answers.put("/v4/account/pay-channels/list", "{\"list\":[{\"channel\":\"c\",\"name\":\"Bank\",\"if_usable\":true,"
                + "\"amount\":50000,\"volume\":300.5,\"transaction_account_id\":\"ta-1\"}]}");
        answers.put("/v4/fund/order/trade_info", "{\"fd_code\":\"ZG001\",\"fd_name\":\"Income Fund\",\"max\":500,\"cur_nav\":1.2}");
        answers.put("/account", "{\"openTrade\":true,\"setTradePwd\":true,\"risk\":\"3\"}");
        answers.put("/trade/reserve/executing/ZG001", "{\"items\":[]}");
        pages = new TradePages(answers);
        PeOrder order = new PeOrder();
        order.action = "025";
        order.code_type = "pbf";
        order.fd_code = "ZG001";
        order.planName = "Income Fund";
        order.accountType = 6;
        order.transactionAccountId = "ta-1";
        order.hasCheckReserveSaleOrder = true;
        PeOrderHandler.getInstance().submitSale(order, pages.controller);
        // Unlike the first test, accountCards is not awaited here; only the channel and the fund
        // info are.
        pages.waitFor(() -> pages.controller.getCurrentPage() instanceof ZgSalePage
                && TradePages.field(pages.controller.getCurrentPage(), "selectedChannel") != null
                && TradePages.field(pages.controller.getCurrentPage(), "fundInfo") != null);
        ZgSalePage page = (ZgSalePage) pages.controller.getCurrentPage();

        page.rootView.findViewById(R.id.tv_all_in).performClick();

        // the channel holds 300.5 of the fund's 500, so selling all fills 300.5 and may be confirmed
        assertEquals("300.50", ((EditText) page.rootView.findViewById(R.id.input_money)).getText().toString());
        // The button is expected to be enabled straight after sell all, with no typing step.
        assertTrue(((Button) page.rootView.findViewById(R.id.buy)).isEnabled());
    }
}
