package com.sollenex.android.stock;

import static org.junit.Assert.assertEquals;

import com.sollenex.android.base.util.HashUtil;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.account.model.XidSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The stock page's trade menu tracks its taps with the trade session, as a hash of its token.
 */
@RunWith(RobolectricTestRunner.class)
public class StockTradeMenuControllerTest {

    /** The manager is one for the test JVM: the next test's trade pages would find this session, which has no context. */
    @After
    public void clearTheSession() throws Exception {
        com.sollenex.xueying.trade.account.AccountManagerTest.clearSession();
    }

    @Test
    public void aTrackedEventCarriesTheHashOfTheSessionToken() {
        XidSession session = new XidSession();
        session.setSessionId("s501");
        session.setXid(501);
        AccountManager.getInstance().setSession(session);

        TrackEvent event = new StockTradeMenuController(null, null, null).createEvent(1600, 50);

        assertEquals(HashUtil.md5("s501"), event.getAttach().get("session_id"));
    }
}
