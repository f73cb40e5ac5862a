/*
 * Saves password-type logins through the shared AccountHistoryStore singleton, then repeats one
 * and removes one, loading the list back after each step. setUp initialises AppContext with the
 * Robolectric application before each test, ahead of any store call.
 */
package com.sollenex.xueying.trade.account.storage;

import static org.junit.Assert.assertEquals;

import com.rensara.framework.AppContext;
import com.sollenex.xueying.trade.account.model.LoginHistory;
import com.sollenex.xueying.trade.account.model.LoginType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The login history of the broker sign-in page: the newest entry first, a repeat moves to the
 * front, only five are kept, and each login type keeps its own list.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountHistoryStoreTest {

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void keepsFiveNewestAndMovesARepeatToTheFront() {
        AccountHistoryStore store = AccountHistoryStore.INSTANCE;
        // Saving user1 to user6 in order puts user6 first and pushes user1 out, so the list ends
        // at user2.
        for (int i = 1; i <= 6; i++) {
            store.saveHistory(new LoginHistory("user" + i, null, LoginType.PASSWORD));
        }
        List<LoginHistory> saved = store.loadHistory(LoginType.PASSWORD);
        assertEquals(5, saved.size());
        assertEquals("user6", saved.get(0).getAccount());
        assertEquals("user2", saved.get(4).getAccount());

        // user4 is already held, so saving it again moves it to the front instead of adding a
        // sixth entry; the size stays 5 and user6 drops to second.
        store.saveHistory(new LoginHistory("user4", null, LoginType.PASSWORD));
        saved = store.loadHistory(LoginType.PASSWORD);
        assertEquals(5, saved.size());
        assertEquals("user4", saved.get(0).getAccount());
        assertEquals("user6", saved.get(1).getAccount());

        // Removing user6 leaves four entries; the MOBILE list reads empty because every save here
        // used PASSWORD.
        store.removeHistory(new LoginHistory("user6", null, LoginType.PASSWORD));
        assertEquals(4, store.loadHistory(LoginType.PASSWORD).size());
        assertEquals(0, store.loadHistory(LoginType.MOBILE).size());
    }
}
