/*
 * Checks that TradeSessionState's static fields survive a save, clear and init round trip through
 * the app context, and that loggedIn is not restored on reload. Because the fields are static and
 * shared, clearSession runs after the test.
 */
package com.android.dazhihui.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TradeSessionStateTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void clear() {
        TradeSessionState.clearSession();
    }

    @Test
    public void theSessionSavedIsReadBackButNotAsLoggedIn() {
        TradeSessionState.loggedIn = true;
        TradeSessionState.lastAccount = "10086";
        TradeSessionState.lastToken = "T-42";
        TradeSessionState.autoLogin = true;
        TradeSessionState.saveSession(context, "zhang", "01/10086");

        TradeSessionState.clearSession();
        // The token is now empty in memory, so the values asserted after initSession can only come
        // from what saveSession stored.
        assertEquals("", TradeSessionState.lastToken);
        TradeSessionState.initSession(context);

        assertEquals("zhang", TradeSessionState.lastUser);
        assertEquals("10086", TradeSessionState.lastAccount);
        assertEquals("T-42", TradeSessionState.lastToken);
        assertTrue(TradeSessionState.autoLogin);
        // loggedIn was true when saved yet reads false, so a reloaded session always needs a fresh
        // login.
        assertFalse(TradeSessionState.loggedIn);
    }
}
