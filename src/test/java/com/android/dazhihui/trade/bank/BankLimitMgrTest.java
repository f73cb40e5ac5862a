/*
 * Feeds BankLimitMgr JSON limit entries made by limit() and reads back single and pre out limits
 * per bank number. Only entries of pay organ "3000" that carry both a bank number and a limit are
 * stored. The entry with bank "!" answers for banks without one of their own, while an empty or
 * null bank number gets "--". hasLimit is checked on its own for the bank-number-and-limit rule.
 */
package com.android.dazhihui.trade.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BankLimitMgrTest {

    /**
     * Builds one entry with the keys payorgan_id, bank_no and one_upper_limit_out, the only fields
     * the parser reads here.
     */
    private static JSONObject limit(String payorgan, String bankNo, String oneLimit) throws Exception {
        return new JSONObject().put("payorgan_id", payorgan).put("bank_no", bankNo)
                .put("one_upper_limit_out", oneLimit);
    }

    @Test
    public void parsesLimitsOfTheJltxPayOrganAndFallsBackToTheDefaultEntry() throws Exception {
        JSONArray limits = new JSONArray()
                .put(limit("3000", "!", "20000"))
                .put(limit("3000", "01", "10000"))
                .put(limit("3000", "01", "50000"))
                .put(limit("1000", "04", "1"))
                .put(limit("3000", "05", ""));

        BankLimitMgr.INSTANCE.parseJson(limits);

        // a later entry of the same bank overwrites the earlier one
        assertEquals("50000", BankLimitMgr.INSTANCE.getOneLimitOut("01"));
        // For bank 01, getPreLimitOut reports the same stored 50000 as getOneLimitOut.
        assertEquals("50000", BankLimitMgr.INSTANCE.getPreLimitOut("01"));
        // another pay organ's entry and an entry without a limit are not stored: the default entry answers
        assertEquals("20000", BankLimitMgr.INSTANCE.getOneLimitOut("04"));
        assertEquals("20000", BankLimitMgr.INSTANCE.getPreLimitOut("05"));
        // An empty or null bank number answers "--" rather than the default entry's 20000.
        assertEquals("--", BankLimitMgr.INSTANCE.getOneLimitOut(""));
        assertEquals("--", BankLimitMgr.INSTANCE.getPreLimitOut(null));
    }

    @Test
    public void anEntryHasALimitOnlyWithBankNumberAndLimit() throws Exception {
        assertTrue(BankLimitMgr.INSTANCE.hasLimit(limit("3000", "01", "50000")));
        // A present but empty bank_no counts as missing, as does an absent limit or a null entry.
        assertFalse(BankLimitMgr.INSTANCE.hasLimit(limit("3000", "", "50000")));
        assertFalse(BankLimitMgr.INSTANCE.hasLimit(new JSONObject().put("bank_no", "01")));
        assertFalse(BankLimitMgr.INSTANCE.hasLimit(null));
    }
}
