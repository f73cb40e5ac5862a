/*
 * Declares two sources of trade accounts, getAccounts and getCachedAccounts, both returned as
 * ArrayLists.
 */
package com.sollenex.android.trade;

import com.sollenex.android.trade.model.TradeAccount;

import java.util.ArrayList;

public interface TradeAccountProvider {
    ArrayList<TradeAccount> getAccounts();
    ArrayList<TradeAccount> getCachedAccounts();
}
