/*
 * Calls H5NativeBridge.sendPAToken with a recording Page for a current account whose tid is set
 * per test. A "PAMID" account makes the bridge request a token with the account's aid and pass the
 * answer to the success callback. Any other tid gets the no-token callback with "null", and no
 * request is made.
 */
package com.sollenex.android.base.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.gear.common.js.JsBridgeHost;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A PA broker's H5 page asks for its token: the current account's token goes to the page. */
@RunWith(RobolectricTestRunner.class)
public class H5NativeBridgeTest {

    @Rule
    public final ApiServerRule api = new ApiServerRule();

    /**
     * One Page per test instance, so the calls recorded in one test never mix with another test's.
     */
    private final Page page = new Page();
    private TradeAccount account;

    /**
     * Saves an account with aid 77 and makes it current. The tid is the only value that differs
     * between the two tests and decides which path the bridge takes.
     */
    private void useAccount(String tid) {
        account = new TradeAccount();
        account.setAid("77");
        account.setTid(tid);
        TradeUtils.saveAccount(account);
        TradeUtils.setCurrentAid("77");
    }

    /**
     * The account store and the current aid are shared, so both are cleared to keep account 77
     * from leaking into other tests.
     */
    @After
    public void forgetAccount() {
        TradeUtils.deleteAccount(account);
        TradeUtils.setCurrentAid("");
    }

    @Test
    public void thePageGetsThePaAccountsToken() throws Exception {
        useAccount("PAMID");
        api.answer("/trade/pa_token", "{\"token\":\"t-1\"}");
        H5NativeBridge.sendPAToken(page, "onToken", "onNoToken");
        // The token comes back from the server asynchronously, so the test waits for the first
        // callback.
        ApiServerRule.await(() -> !page.calls.isEmpty());

        assertTrue(api.paths.stream().anyMatch(p -> p.startsWith("/trade/pa_token") && p.contains("aid=77")));
        assertEquals(Arrays.asList("callJs onToken {\"token\":\"t-1\"}"), page.calls);
    }

    @Test
    public void anotherBrokersAccountGetsNoTokenAndAsksNothing() throws Exception {
        useAccount("OTHER");
        // No wait here: the assertion right after expects the no-token callback to be recorded by
        // the time sendPAToken returns.
        H5NativeBridge.sendPAToken(page, "onToken", "onNoToken");

        assertEquals(Collections.singletonList("callJs onNoToken null"), page.calls);
        assertFalse(api.paths.stream().anyMatch(p -> p.startsWith("/trade/pa_token")));
    }

    /** The web page's side of the bridge: records what is called back. */
    private static class Page implements JsBridgeHost {
        /**
         * Copy-on-write because callbacks may be added from a thread other than the one reading
         * the list in the asserts.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        @Override
        public View getWebView() {
            // No real web view or activity; the bridge is expected to answer only through callJs.
            return null;
        }

        @Override
        public Activity getActivity() {
            return null;
        }

        @Override
        public void setPageTitle(String title) {
        }

        @Override
        public void setLoading(boolean isLoading) {
        }

        @Override
        public void showToast(String toast) {
        }

        @Override
        public void loadUrl(String url) {
        }

        @Override
        public void runScript(String tid, String json) {
        }

        @Override
        public void callJs(String func, String param) {
            calls.add("callJs " + func + " " + param);
        }
    }
}
