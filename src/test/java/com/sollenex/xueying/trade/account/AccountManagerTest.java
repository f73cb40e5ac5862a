package com.sollenex.xueying.trade.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.HttpService;
import com.sollenex.xueying.trade.account.model.AccountStatus;
import com.sollenex.xueying.trade.account.model.Settings;
import com.sollenex.xueying.trade.account.model.XidSession;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The broker account's sign-in state: a cash (FD_TRADE) account counts as signed in only with a
 * bound id and a status that allows trading; a paper account needs its bound id only.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    private static XidSession session(long xid, String binding) {
        XidSession session = new XidSession();
        session.setSessionId("s" + xid);
        session.setXid(xid);
        JsonObject context = new JsonObject();
        context.add("binding", new JsonParser().parse(binding));
        session.setContext(context);
        return session;
    }

    /** The manager is one for the test JVM: the next test's trade pages would find this one's paper session. */
    @After
    public void clearTheSession() throws Exception {
        clearSession();
    }

    /** Clears the manager's session, as signing out does; the other trade tests call it after theirs. */
    public static void clearSession() throws Exception {
        java.lang.reflect.Method clear = AccountManager.class.getDeclaredMethod("clearSession");
        clear.setAccessible(true);
        clear.invoke(AccountManager.getInstance());
    }

    @Test
    public void cashAccountNeedsTradeAccessAndPaperAccountOnlyItsId() {
        AccountManager manager = AccountManager.getInstance();
        manager.setSession(session(301, "{\"FD_TRADE\":\"F301\",\"PAPER_TRADE\":\"P301\"}"));
        assertEquals("FD_TRADE", manager.getAccountType());
        assertEquals("s301", manager.getSessionToken());
        manager.setAccountStatus(null);
        assertFalse(manager.isLoggedIn());

        manager.setAccountStatus(new AccountStatus(true, "DONE", null, false, "", null, false));
        assertFalse(manager.isLoggedIn());
        manager.setAccountStatus(new AccountStatus(true, "DONE", null, false, "", null, true));
        assertTrue(manager.isLoggedIn());
        assertEquals("F301", manager.getCurrentAccountId());

        manager.setAccountType("PAPER_TRADE");
        manager.setAccountStatus(null);
        assertTrue(manager.isLoggedIn());
        assertEquals("P301", manager.getCurrentAccountId());

        manager.setSession(session(302, "{\"FD_TRADE\":\"F302\"}"));
        assertEquals("FD_TRADE", manager.getAccountType());
        manager.setAccountType("PAPER_TRADE");
        assertFalse(manager.isLoggedIn());
        assertEquals("", manager.getCurrentAccountId());
    }

    /** After a logout no settings are current: the next xid must not read the last user's. */
    @Test
    public void logoutForgetsTheSettings() throws Exception {
        // Logout's session requests go nowhere: each is made and never answered.
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), (HttpService) Proxy.newProxyInstance(
                HttpService.class.getClassLoader(), new Class<?>[]{HttpService.class}, (proxy, method, args) ->
                        Proxy.newProxyInstance(HttpRequest.class.getClassLoader(), new Class<?>[]{HttpRequest.class}, (r, m, a) -> null)));
        AccountManager manager = AccountManager.getInstance();
        manager.setSession(session(303, "{\"FD_TRADE\":\"F303\"}"));
        java.lang.reflect.Field settings = AccountManager.class.getDeclaredField("settings");
        settings.setAccessible(true);
        settings.set(manager, GsonHolder.getGson().fromJson("{\"FD_TRADE\":{\"enableMarketDepth\":false}}", Settings.class));

        manager.logoutSilently();

        assertNull(manager.getSettings());
    }
}
