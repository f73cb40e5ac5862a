package com.sollenex.android.trade;

import android.content.Context;

import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.gear.account.model.UserInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * What the trade tabs read and keep of the accounts: the list, the account in use and the
 * simulated accounts, on top of the store in TradeUtils; and the ways into trading a stock.
 */
public class TradeNavigator {

    public static ArrayList<TradeAccount> loadAccounts() {
        return TradeUtils.getTradeAccounts();
    }

    public static void addAccount(TradeAccount account) {
        TradeUtils.saveAccount(account);
    }

    public static void removeAccount(TradeAccount account) {
        TradeUtils.deleteAccount(account);
    }

    /** The accounts of one broker as the server lists them now. */
    public static void setBrokerAccounts(List<TradeAccount> accounts, String tid) {
        TradeUtils.replaceAccounts(accounts, tid);
    }

    public static String getDefaultAid() {
        return TradeUtils.getCurrentAid();
    }

    public static void saveCurrentAccount(TradeAccount account) {
        TradeUtils.setCurrentAccount(account);
    }

    /** The chosen account goes first in the list shown and in the stored order. */
    public static void saveSelection(List<TradeAccount> accounts, TradeAccount account) {
        TradeUtils.updateAccountOrder(accounts, account);
    }

    public static List<SimulateAccount> getSimulateAccounts() {
        return TradeUtils.getSimulateAccounts();
    }

    public static void setSimulateAccounts(List<SimulateAccount> accounts) {
        TradeUtils.setSimulateAccounts(accounts);
    }

    public static String getCurrentSimulateAccountAid() {
        return TradeUtils.getCurrentAid();
    }

    public static void startTrade(Context context, String symbol, boolean isSell) {
        TradeUtils.startTrade(context, symbol, isSell);
    }

    public static void startTrade(Context context, String symbol, boolean isSell, int type) {
        if (context instanceof android.app.Activity) {
            TradeUtils.openOrderPage((android.app.Activity) context, symbol, isSell, type);
        } else {
            TradeUtils.startTrade(context, symbol, isSell);
        }
    }

    /** Makes the user's broker the one in use again, e.g. after the pattern lock. */
    public static void openTrade(UserInfo2 user, String tid, Context context) {
        TradeUtils.switchTrader(user == null ? 0 : user.getId(), tid, context);
    }
}
