/*
 * Checks that TradeActions.requiresVerification asks for a sign-in on a saved account until a
 * broker token with a write token is saved under that account's aid. It also checks that
 * verification is asked for again once resetTokenExpires is called with the account's own tid,
 * while a reset for another tid leaves the token in force.
 */
package com.sollenex.android.trade;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.rensara.framework.AppContext;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.trade.model.BrokerAccountToken;
import com.sollenex.android.trade.model.TradeAccount;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A broker account trades only with a write token of its last sign-in; changing how long its
 * broker's tokens last drops them, so the next trade signs in again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TradeActionsTest {

    @Test
    public void anAccountSignsInUntilItHasAWriteTokenAndAgainAfterItsBrokersExpiryChanges() {
        AppContext.init(RuntimeEnvironment.getApplication());
        TradeAccount account = new TradeAccount();
        account.setAid("A-77");
        account.setTid("GJZQ");
        TradeUtils.saveAccount(account);

        // No token has been saved for aid A-77 yet.
        assertTrue(TradeActions.requiresVerification(null, account));

        // The token's aid matches the account's aid A-77, which is what ties this token to the
        // account.
        LoginHelper.getInstance().saveBrokerAccountToken(new Gson().fromJson(
                "{\"aid\":\"A-77\",\"readToken\":\"r\",\"writeToken\":\"w\"}", BrokerAccountToken.class));
        assertFalse(TradeActions.requiresVerification(null, account));

        // OTHER differs from the account's tid, so its saved token stays usable.
        LoginHelper.getInstance().resetTokenExpires("OTHER");
        assertFalse(TradeActions.requiresVerification(null, account));
        LoginHelper.getInstance().resetTokenExpires("GJZQ");
        assertTrue(TradeActions.requiresVerification(null, account));
        // Removes the saved account from the shared store after the checks.
        TradeUtils.deleteAccount(account);
    }
}
