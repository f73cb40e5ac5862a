/*
 * Opens the PE result page (171) and the ZG result page (210) through RouteManager, passing an
 * OrderResp in the bundle, with a TradePages harness as the server. open serves a remittance
 * account answer holding a public and a private account. One test serves nothing and seeds the
 * accounts in UserSettings instead. The views are private fields, so text reads them by
 * reflection. UserSettings is a singleton that keeps values between tests, which is why stop
 * blanks the four cached values.
 */
package com.sollenex.fund.trade.tradepages.pe;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.TextView;

import com.sollenex.fund.commonlib.model.OrderResp;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.trade.tradepages.TradePages;
import com.sollenex.fund.trade.tradepages.zg.ZgTransformerResultPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The PE and ZG remittance results show the amount to transfer and the private account the
 * remittance request names.
 */
@RunWith(RobolectricTestRunner.class)
public class RemittanceResultPagesTest {
    private TradePages pages;

    @After
    public void stop() throws Exception {
        // the accounts a page cached stay in the settings singleton; clear them for the next test
        cacheAccounts("", "", "", "");
        pages.stop();
    }

    /**
     * The arguments go public name, public number, private name, then private number, written into
     * four separate settings.
     */
    private void cacheAccounts(String publicName, String publicNo, String privateName, String privateNo) {
        UserSettings.getInstance().setRemittanceAccountName(publicName);
        UserSettings.getInstance().setRemittanceBankNo(publicNo);
        UserSettings.getInstance().setPeRemittanceAccountName(privateName);
        UserSettings.getInstance().setPeRemittanceBankNo(privateNo);
    }

    private void open(int pageId) throws Exception {
        // The private account's format_bank_acco_no "2200 0000" differs from its bank_acco_no
        // "2200", which lets the tests tell which of the two a page shows.
        pages = new TradePages(new java.util.HashMap<>(Collections.singletonMap("/app/remittance_account",
                "{\"public_acco\":{\"bank_acco_name\":\"Fund Sales Co\",\"bank_acco_no\":\"1100\"},"
                        + "\"private_acco\":{\"bank_acco_name\":\"PE Sales Co\",\"bank_acco_no\":\"2200\","
                        + "\"bank_branch_name\":\"North Branch\",\"format_bank_acco_no\":\"2200 0000\"}}")));
        openPage(pageId);
    }

    private void openPage(int pageId) {
        OrderResp resp = new OrderResp();
        resp.fdName = "Private Fund A";
        // The amount "1000000" is expected back as "¥1000000.00": two decimals and no grouping
        // separators.
        resp.amount = "1000000";
        resp.channel = "r";
        resp.bankName = "City Bank";
        resp.bankcardNo = "62220012";
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_order", resp);
        // The page id alone picks which result page opens; the same bundle is used for both.
        RouteManager.getInstance().openPage(pages.controller, pageId, bundle);
    }

    @Test
    public void thePeResultShowsThePrivateAccountToPayInto() throws Exception {
        open(171);
        // Waiting on the account name text, not just the page type, lets the remittance answer
        // reach the view before the checks.
        pages.waitFor(() -> pages.controller.getCurrentPage() instanceof PeTransformerResultPage
                && "PE Sales Co".equals(text("accountNameView")));
        assertEquals("¥1000000.00", text("amountView"));
        // The formatted private number is shown, not the raw "2200".
        assertEquals("2200 0000", text("bankNoView"));
    }

    @Test
    public void thePeResultShowsTheCachedPrivateAccountWhenTheServerSendsNone() throws Exception {
        // No answers are configured, so the page gets no account from the remittance request.
        pages = new TradePages(new java.util.HashMap<>());
        // The accounts are cached before the page opens, so the page can fall back on them.
        cacheAccounts("Fund Sales Co", "1100", "PE Sales Co", "2200");
        openPage(171);
        // Waiting until the remittance request has reached the server means the checks see the
        // page after its server attempt.
        pages.waitFor(() -> pages.controller.getCurrentPage() instanceof PeTransformerResultPage
                && pages.find("/app/remittance_account") != null);
        assertEquals("PE Sales Co", text("accountNameView"));
        // The cache holds only the raw number, so "2200" is shown here instead of the formatted
        // one.
        assertEquals("2200", text("bankNoView"));
    }

    @Test
    public void theZgResultShowsThePrivateAccountToPayInto() throws Exception {
        open(210);
        pages.waitFor(() -> pages.controller.getCurrentPage() instanceof ZgTransformerResultPage
                && "PE Sales Co".equals(text("accountName")));
        assertEquals("¥1000000.00", text("amountText"));
        // The ZG page shows the private account's branch name where the PE page shows its number.
        assertEquals("North Branch", text("bankNameText"));
    }

    private String text(String viewField) {
        return ((TextView) TradePages.field(pages.controller.getCurrentPage(), viewField)).getText().toString();
    }
}
