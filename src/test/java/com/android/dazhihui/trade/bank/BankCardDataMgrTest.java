/*
 * Exercises the BankCardDataMgr singleton's card lists, balance and init flag. INSTANCE is shared
 * by every test, so clearAll runs after each one to keep state from leaking into the next.
 */
package com.android.dazhihui.trade.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.trade.bank.model.BaseCardData;
import com.android.dazhihui.trade.bank.model.ThirdPartCardData;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class BankCardDataMgrTest {

    private final BankCardDataMgr cards = BankCardDataMgr.INSTANCE;

    @After
    public void clear() {
        cards.clearAll();
    }

    @Test
    public void payCardsListThirdPartyCardsBeforeJltxCards() {
        ThirdPartCardData alipay = new ThirdPartCardData();
        BaseCardData icbc = new BaseCardData();
        BaseCardData abc = new BaseCardData();

        cards.setJLTXCards(Arrays.asList(icbc, abc));
        cards.setThirdPartCard(Collections.singletonList(alipay));

        // Third-party cards come first and JLTX cards after them, each group in the order it was
        // set. This holds even though the JLTX setter ran first.
        assertEquals(Arrays.asList(alipay, icbc, abc), cards.getPayCards());
    }

    @Test
    public void settersReplaceAndClearAllEmptiesTheStore() {
        ThirdPartCardData first = new ThirdPartCardData();
        ThirdPartCardData second = new ThirdPartCardData();
        cards.setThirdPartCard(Collections.singletonList(first));
        // The second call replaces the list rather than appending to it.
        cards.setThirdPartCard(Collections.singletonList(second));
        List<ThirdPartCardData> copy = cards.getThirdPartCard();
        // Clearing the returned list leaves the store untouched, so the getter hands out a list
        // separate from the stored one.
        copy.clear();
        assertEquals(Collections.singletonList(second), cards.getThirdPartCard());

        // null is accepted and reads back as an empty list rather than null.
        cards.setThirdPartCard(null);
        assertTrue(cards.getThirdPartCard().isEmpty());

        cards.setJLTXCards(Collections.singletonList(new BaseCardData()));
        cards.setAccountBalance("100.00");
        cards.setInit();
        assertTrue(cards.isInit());

        // clearAll resets the init flag, sets the balance to "" and empties both card lists.
        cards.clearAll();
        assertFalse(cards.isInit());
        assertEquals("", cards.getAccountBalance());
        assertTrue(cards.getPayCards().isEmpty());
    }
}
