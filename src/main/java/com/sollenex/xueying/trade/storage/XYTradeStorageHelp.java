/*
 * Lazily creates and caches three Storage instances: one shared trade store, one tied to the
 * logged-in user id and one tied to the xid from AccountManager. The user and xid stores are
 * rebuilt whenever the cached instance's module suffix no longer matches the current id. Any code
 * that wants to follow an account switch should fetch them through the getters each time rather
 * than keep its own reference. The remaining methods read flags from the shared store and choose a
 * key name for hiding account info.
 */
package com.sollenex.xueying.trade.storage;

import android.content.Context;

import com.rensara.framework.AppContext;
import com.sollenex.android.foundation.storage.BaseStorage;
import com.sollenex.android.foundation.storage.ModuleStorage;
import com.sollenex.android.foundation.storage.Storage;
import com.sollenex.gear.account.AccountPreferences;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.account.model.PaperAccount;
import com.sollenex.xueying.trade.account.model.TradeAccount;

public class XYTradeStorageHelp {
    private static Storage tradeStorage;
    public static final String EMPTY_KEY = null;
    public static Storage getTradeStorage() {
        // The shared store is built from AppContext.context on the first call and reused after
        // that, so AppContext.context must already be set by then.
        if(tradeStorage == null) {
            tradeStorage = new TradeStorage2(AppContext.context);
        }
        return tradeStorage;
    }

    /**
     * The shared trade storage; the same one as getTradeStorage.
     */
    public static Storage getInstance() {
        return getTradeStorage();
    }

    private static class TradeStorage2 extends BaseStorage {
        protected TradeStorage2(Context context) {
            super(context);
        }

        @Override
        protected String getStorageName() {
            return "storage_xy_trade_name";
        }
    }

    private static TradeAccountStorage accountStorage;
    public static Storage getAccountStorage() {
        // A cached suffix such as "1001" no longer matches when getUserId returns 2002, so a new
        // store is built and takes "2002" as its suffix.
        if(accountStorage == null || !accountStorage.getModuleSuffix().equals(String.valueOf(AccountPreferences.getUserId()))) {
            accountStorage = new TradeAccountStorage(AppContext.context);
        }
        return accountStorage;
    }

    private static class TradeAccountStorage extends ModuleStorage {
        private long accountId = 0;
        protected TradeAccountStorage(Context context) {
            super(context);
        }

        @Override
        protected String getModuleSuffix() {
            // The id is cached only once it is positive. While the user id is 0 or negative, each
            // call reads it again, so the suffix keeps following the preference until a real id
            // appears.
            if(accountId <= 0) {
                accountId = AccountPreferences.getUserId();
            }
            return String.valueOf(accountId);
        }

        @Override
        protected String getModuleName() {
            // Uses the same string as TradeStorage2's storage name. The two classes differ only in
            // their base class and in this suffix.
            return "storage_xy_trade_name";
        }
    }

    public static boolean isRankDegraded() {
        String keyName = "xueying_degraded_rank";
        Storage tradeStorage = getTradeStorage();
        // A missing key reads as 0, which means not degraded. A value of 1 makes isRankDegraded
        // true but isRankFullyDegraded false; only 2 makes both true.
        int value = tradeStorage.getInt(keyName, 0);
        return value != 0;
    }

    public static boolean isRankFullyDegraded() {
        String keyName = "xueying_degraded_rank";
        Storage tradeStorage = getTradeStorage();
        int value = tradeStorage.getInt(keyName, 0);
        return value == 2;
    }

    /**
     * Only paper accounts in the com.sollenex.android package get their own key. Every other case
     * shares one key.
     */
    public static String getHideAccountInfoKey(TradeAccount account) {
        // A null account fails the instanceof test and gets "key_hide_account_info".
        return (account instanceof PaperAccount)
            && "com.sollenex.android".equals(AppContext.context.getPackageName())
            ? "key_paper_hide_account_info" : "key_hide_account_info";
    }

    /** A xueying session is stored on this device (AccountManager.saveSession keeps it as "xid_session"). */
    public static boolean hasTradeSession() {
        // Only a null result counts as no session; any non-null byte array counts as present.
        return getTradeStorage().getBytes("xid_session") != null;
    }

    private static XYTradeXidStorage xidStorage;
    public static Storage getXidStorage() {
        // The xid is read fresh on every call and compared with the cached store's suffix, in the
        // same way as getAccountStorage.
        long xid = AccountManager.getInstance().getXid();
        if(xidStorage == null || !xidStorage.getModuleSuffix().equals(String.valueOf(xid))) {
            xidStorage = new XYTradeXidStorage(AppContext.context);
        }
        return xidStorage;
    }

    private static class XYTradeXidStorage extends ModuleStorage {

        /**
         * -1 marks "not read yet". Unlike accountId, a value of 0 is cached here, because only
         * negative values trigger another read.
         */
        private long xid = -1;
        public XYTradeXidStorage(Context context) {
            super(context);
        }

        @Override
        protected String getModuleSuffix() {
            if(xid < 0) {
                xid = AccountManager.getInstance().getXid();
            }
            return String.valueOf(xid);
        }

        @Override
        protected String getModuleName() {
            return "storage_xy_trade_xid_name";
        }
    }

}
