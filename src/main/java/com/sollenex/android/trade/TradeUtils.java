package com.sollenex.android.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.AppContext;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.NetworkUtil;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.trade.model.SemiTradeAccount;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulateMarket;
import com.sollenex.android.trade.model.SnowxTraderConfigItem;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradeTokenExpiresTime;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.xueying.trade.model.TradeInfo;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The trade accounts kept on this device, the account in use, and the helpers the trade screens
 * share. Bound accounts (full and semi) are stored per kind in the app preferences; SDK accounts are
 * kept in the same store and told apart by their sdk type. The account in use is kept by aid; the
 * same aid serves the broker and the simulated accounts, since only one of them is in use at a time.
 */
public class TradeUtils {
    private static final String KEY_FULL_ACCOUNTS = "trade_accounts_full";
    private static final String KEY_SEMI_ACCOUNTS = "trade_accounts_semi";
    private static final String KEY_CURRENT_AID = "trade_current_aid";
    private static final String KEY_SIMULATE_ACCOUNTS = "trade_simulate_accounts";
    private static final String KEY_LAST_TRADER = "trade_last_trader_";

    private static List<TradeAccount> accounts;
    private static List<SimulateAccount> simulateAccounts;

    /**
     * Called with true once the data of an account may be loaded.
     */
    public interface RefreshCallback {
        void onReady();
    }

    private static Context context() {
        return AppContext.AppContextHolder;
    }

    // ---- broker accounts ----

    private static synchronized List<TradeAccount> accounts() {
        if (accounts == null) {
            accounts = new ArrayList<>();
            String full = SnowballPrefs.getString(context(), KEY_FULL_ACCOUNTS, "");
            String semi = SnowballPrefs.getString(context(), KEY_SEMI_ACCOUNTS, "");
            if (!TextUtils.isEmpty(full)) {
                List<TradeAccount> list = GsonHolder.getGson().fromJson(full, new TypeToken<ArrayList<TradeAccount>>() {
                }.getType());
                if (list != null) {
                    accounts.addAll(list);
                }
            }
            if (!TextUtils.isEmpty(semi)) {
                List<SemiTradeAccount> list = GsonHolder.getGson().fromJson(semi, new TypeToken<ArrayList<SemiTradeAccount>>() {
                }.getType());
                if (list != null) {
                    accounts.addAll(list);
                }
            }
        }
        return accounts;
    }

    private static synchronized void storeAccounts() {
        List<TradeAccount> full = new ArrayList<>();
        List<SemiTradeAccount> semi = new ArrayList<>();
        for (TradeAccount account : accounts()) {
            if (account.isTemporary()) {
                continue;
            }
            if (account instanceof SemiTradeAccount) {
                semi.add((SemiTradeAccount) account);
            } else {
                full.add(account);
            }
        }
        SnowballPrefs.setString(context(), KEY_FULL_ACCOUNTS, GsonHolder.getGson().toJson(full));
        SnowballPrefs.setString(context(), KEY_SEMI_ACCOUNTS, GsonHolder.getGson().toJson(semi));
    }

    /** Every account on this device, in display order. */
    public static synchronized ArrayList<TradeAccount> getTradeAccounts() {
        return new ArrayList<>(accounts());
    }

    public static ArrayList<TradeAccount> getAccounts() {
        return getTradeAccounts();
    }

    public static ArrayList<TradeAccount> getAccountList() {
        return getTradeAccounts();
    }

    public static ArrayList<TradeAccount> getAllAccounts() {
        return getTradeAccounts();
    }

    /** The accounts that trade through a broker's SDK. */
    public static synchronized List<TradeAccount> getSdkTradeAccounts() {
        List<TradeAccount> result = new ArrayList<>();
        for (TradeAccount account : accounts()) {
            if (account.isSDKAccount()) {
                result.add(account);
            }
        }
        return result;
    }

    /** One account per broker: the first of each tid. */
    public static synchronized List<TradeAccount> getDistinctAccounts() {
        List<TradeAccount> result = new ArrayList<>();
        Set<String> tids = new LinkedHashSet<>();
        for (TradeAccount account : accounts()) {
            if (tids.add(account.getTid())) {
                result.add(account);
            }
        }
        return result;
    }

    public static ArrayList<TradeAccount> toTradeAccounts(List<TradeAccount> list) {
        return list == null ? new ArrayList<TradeAccount>() : new ArrayList<>(list);
    }

    /** Adds the account, or replaces the stored one of the same aid. */
    public static synchronized void saveAccount(TradeAccount account) {
        if (account == null) {
            return;
        }
        List<TradeAccount> list = accounts();
        int index = indexOf(list, account.getAid());
        if (index >= 0) {
            list.set(index, account);
        } else {
            list.add(account);
        }
        storeAccounts();
    }

    public static synchronized void deleteAccount(TradeAccount account) {
        if (account == null) {
            return;
        }
        List<TradeAccount> list = accounts();
        for (int i = list.size() - 1; i >= 0; i--) {
            TradeAccount a = list.get(i);
            if (TextUtils.equals(a.getAid(), account.getAid()) && TextUtils.equals(a.getTid(), account.getTid())) {
                list.remove(i);
            }
        }
        if (TextUtils.equals(getCurrentAid(), account.getAid())) {
            setCurrentAid("");
        }
        storeAccounts();
    }

    /**
     * Swaps the stored accounts of one broker for the given ones. The broker's place in the list is
     * kept; SDK accounts of that broker stay, since the server does not list them.
     */
    public static synchronized void replaceAccounts(List<TradeAccount> newAccounts, String tid) {
        List<TradeAccount> list = accounts();
        int insertAt = -1;
        for (int i = list.size() - 1; i >= 0; i--) {
            TradeAccount a = list.get(i);
            if (TextUtils.equals(a.getTid(), tid) && !a.isSDKAccount()) {
                list.remove(i);
                insertAt = i;
            }
        }
        if (newAccounts != null) {
            list.addAll(insertAt < 0 ? list.size() : insertAt, newAccounts);
        }
        storeAccounts();
    }

    private static int indexOf(List<TradeAccount> list, String aid) {
        for (int i = 0; i < list.size(); i++) {
            if (!TextUtils.isEmpty(aid) && aid.equals(list.get(i).getAid())) {
                return i;
            }
        }
        return -1;
    }

    /** The account of this aid, or null. */
    public static synchronized TradeAccount getTradeAccount(String aid) {
        int index = indexOf(accounts(), aid);
        return index < 0 ? null : accounts().get(index);
    }

    public static TradeAccount getAccount(String aid) {
        return getTradeAccount(aid);
    }

    public static TradeAccount getAccountById(String aid) {
        return getTradeAccount(aid);
    }

    /** The stored account as JSON, for the H5 pages. */
    public static String getAccountInfoJson(String aid) {
        TradeAccount account = getTradeAccount(aid);
        return account == null ? "{}" : GsonHolder.getGson().toJson(account);
    }

    /** An account sent by the server; one that is still being opened carries a status. */
    public static TradeAccount parseAccount(JsonObject object) {
        if (object == null) {
            return null;
        }
        if (object.has("status") && !object.get("status").isJsonNull()) {
            return GsonHolder.getGson().fromJson(object, SemiTradeAccount.class);
        }
        return GsonHolder.getGson().fromJson(object, TradeAccount.class);
    }

    public static TradeAccount parseTradeAccount(JsonObject object) {
        return parseAccount(object);
    }

    // ---- the account in use ----

    public static String getCurrentAid() {
        return SnowballPrefs.getString(context(), KEY_CURRENT_AID, "");
    }

    public static void setCurrentAid(String aid) {
        SnowballPrefs.setString(context(), KEY_CURRENT_AID, aid == null ? "" : aid);
    }

    public static String getCurrentAccountAid() {
        return getCurrentAid();
    }

    public static String getCurrentAccountId() {
        return getCurrentAid();
    }

    public static String getSelectedAccountId() {
        return getCurrentAid();
    }

    public static String getCurrentAccountKey() {
        return getCurrentAid();
    }

    public static String getAid() {
        return getCurrentAid();
    }

    /** The aid in use, or else the first account's. */
    public static String getDefaultAccountId() {
        String aid = getCurrentAid();
        if (getTradeAccount(aid) == null) {
            List<TradeAccount> list = getTradeAccounts();
            return list.isEmpty() ? "" : list.get(0).getAid();
        }
        return aid;
    }

    public static void setCurrentAccount(TradeAccount account) {
        setCurrentAid(account == null ? "" : account.getAid());
    }

    public static void saveSelectedAccount(TradeAccount account) {
        setCurrentAccount(account);
    }

    public static void recordAccountSelection(TradeAccount account) {
        setCurrentAccount(account);
    }

    /** Moves the account to the front of the given list (the stored order is not touched). */
    public static void moveToFront(List<TradeAccount> list, TradeAccount account) {
        if (list != null && list.remove(account)) {
            list.add(0, account);
        }
    }

    /** The chosen account goes first, in the list and in the stored order. */
    public static synchronized void updateAccountOrder(List<TradeAccount> list, TradeAccount account) {
        moveToFront(list, account);
        int index = indexOf(accounts(), account == null ? null : account.getAid());
        if (index > 0) {
            accounts().add(0, accounts().remove(index));
            storeAccounts();
        }
    }

    public static void updateAccounts(List<TradeAccount> list, TradeAccount account) {
        updateAccountOrder(list, account);
    }

    // ---- accounts for a stock ----

    private static List<String> brokersOf(TradableStockInfo info) {
        TradeInfo trade = info == null ? null : info.getTrade();
        return trade == null || trade.getBrokerList() == null ? new ArrayList<String>() : trade.getBrokerList();
    }

    /** The bound accounts whose broker trades the stock. */
    public static List<TradeAccount> getAccountsForStock(TradableStockInfo info) {
        List<String> brokers = brokersOf(info);
        List<TradeAccount> result = new ArrayList<>();
        for (TradeAccount account : getTradeAccounts()) {
            if (account.isSuccessBondStatus() && brokers.contains(account.getTid())) {
                result.add(account);
            }
        }
        return result;
    }

    /** The accounts that can place an order at all: the bound ones. */
    public static List<TradeAccount> getAvailableAccounts(TradableStockInfo info) {
        List<TradeAccount> result = new ArrayList<>();
        for (TradeAccount account : getTradeAccounts()) {
            if (account.isSuccessBondStatus()) {
                result.add(account);
            }
        }
        return result;
    }

    /** The exchange type of the stock's trading. */
    public static String getTradeType(TradableStockInfo info) {
        return info == null || info.getTrade() == null ? null : info.getTrade().getEtype();
    }

    /**
     * The account in use when its broker trades this exchange type, else the first bound account
     * that does; null when none does.
     */
    public static TradeAccount getDefaultAccount(String etype) {
        TradeAccount current = getTradeAccount(getCurrentAid());
        if (current != null && current.isSuccessBondStatus() && tradesEtype(current, etype)) {
            return current;
        }
        for (TradeAccount account : getTradeAccounts()) {
            if (account.isSuccessBondStatus() && tradesEtype(account, etype)) {
                return account;
            }
        }
        return null;
    }

    private static boolean tradesEtype(TradeAccount account, String etype) {
        String brokerEtype = account.getTradeBroker() == null ? null : account.getTradeBroker().getEtype();
        return TextUtils.isEmpty(etype) || TextUtils.isEmpty(brokerEtype) || etype.equals(brokerEtype);
    }

    /** The brokers that trade the stock. */
    public static List<String> getAccountKey(TradableStockInfo info) {
        return brokersOf(info);
    }

    /** The account in use when its broker is one of these, else the first such bound account. */
    public static TradeAccount findDefaultAccount(List<String> brokers) {
        TradeAccount current = getTradeAccount(getCurrentAid());
        if (current != null && current.isSuccessBondStatus() && brokers.contains(current.getTid())) {
            return current;
        }
        for (TradeAccount account : getTradeAccounts()) {
            if (account.isSuccessBondStatus() && brokers.contains(account.getTid())) {
                return account;
            }
        }
        return null;
    }

    public static TradableStockInfo createStockInfo(StockQuote quote) {
        TradableStockInfo info = new TradableStockInfo();
        info.setStock(quote);
        info.setTrade(new TradeInfo());
        return info;
    }

    public static TradableStockInfo fromQuote(StockQuote quote) {
        return createStockInfo(quote);
    }

    /** The server's trade info with the quote on screen; a missing part is taken from the quote. */
    public static TradableStockInfo mergeStockInfo(TradableStockInfo info, StockQuote quote) {
        if (info == null) {
            return createStockInfo(quote);
        }
        if (info.getStock() == null) {
            info.setStock(quote);
        }
        if (info.getTrade() == null) {
            info.setTrade(new TradeInfo());
        }
        return info;
    }

    public static TradableStockInfo mergeQuote(TradableStockInfo info, StockQuote quote) {
        return mergeStockInfo(info, quote);
    }

    // ---- simulated accounts ----

    public static synchronized List<SimulateAccount> getSimulateAccounts() {
        if (simulateAccounts == null) {
            simulateAccounts = new ArrayList<>();
            String json = SnowballPrefs.getString(context(), KEY_SIMULATE_ACCOUNTS, "");
            if (!TextUtils.isEmpty(json)) {
                List<SimulateAccount> list = GsonHolder.getGson().fromJson(json, new TypeToken<ArrayList<SimulateAccount>>() {
                }.getType());
                if (list != null) {
                    simulateAccounts.addAll(list);
                }
            }
        }
        return new ArrayList<>(simulateAccounts);
    }

    public static synchronized void setSimulateAccounts(List<SimulateAccount> list) {
        simulateAccounts = list == null ? new ArrayList<SimulateAccount>() : new ArrayList<>(list);
        SnowballPrefs.setString(context(), KEY_SIMULATE_ACCOUNTS, GsonHolder.getGson().toJson(simulateAccounts));
    }

    public static void saveSimulateAccounts(List<SimulateAccount> list) {
        setSimulateAccounts(list);
    }

    // ---- the trader in use ----

    /** Remembers the broker the user trades with last; it is used first next time. */
    public static void switchTrader(long uid, String tid, Context context) {
        SnowballPrefs.setString(context, KEY_LAST_TRADER + uid, tid == null ? "" : tid);
    }

    public static void syncTradeSession(long uid, String tid, Context context) {
        switchTrader(uid, tid, context);
    }

    public static void trackAccountSwitch(long uid, String tid, Context context) {
        switchTrader(uid, tid, context);
    }

    public static void onTradeAccountSwitched(long uid, String tid, Context context) {
        switchTrader(uid, tid, context);
    }

    /** Trading needs a signed-in user and a stored account of the broker. */
    public static boolean isTradeAvailable(long uid, String tid) {
        if (uid <= 0 || AccountSession.getInstance().isAnonymous()) {
            return false;
        }
        for (TradeAccount account : getTradeAccounts()) {
            if (TextUtils.equals(account.getTid(), tid)) {
                return true;
            }
        }
        return false;
    }

    /** Makes the broker the one in use, then lets the caller load its data. */
    public static void requestRefresh(long uid, String tid, Context context, RefreshCallback callback) {
        switchTrader(uid, tid, context);
        if (callback != null) {
            callback.onReady();
        }
    }

    /** Trading is blocked while nobody is signed in. */
    public static boolean isTradeBlocked() {
        return AccountSession.getInstance().isAnonymous();
    }

    /**
     * Blocked for a guest, who is sent to sign in, and for a stock that cannot be traded.
     */
    public static boolean isTradeBlocked(Activity activity, TradableStockInfo info) {
        if (isTradeBlocked()) {
            UrlRouter.open(UrlRouter.SITE + "/login", activity);
            return true;
        }
        return info == null || info.getStock() == null;
    }

    // ---- opening screens ----

    /** Opens the order page of the stock. */
    public static void openOrderPage(Activity activity, String symbol, boolean isSell, int type) {
        openOrder(activity, symbol, isSell, type, 0);
    }

    public static void openStockOrder(Activity activity, String symbol, boolean isSell, int type) {
        openOrder(activity, symbol, isSell, type, 0);
    }

    public static void openStockTrade(Context context, String symbol, boolean isSell) {
        openOrder(context, symbol, isSell, -1, 0);
    }

    public static void openTrade(Context context, String symbol, boolean isSell) {
        openOrder(context, symbol, isSell, -1, 0);
    }

    public static void openTrade(Context context, String symbol, boolean isSell, int count) {
        openOrder(context, symbol, isSell, -1, count);
    }

    /** From a portfolio card: buys the stock. */
    public static void openTrade(Context context, long cubeId, String symbol) {
        openOrder(context, symbol, false, -1, 0);
    }

    public static void startTrade(Context context, String symbol, boolean isSell) {
        openOrder(context, symbol, isSell, -1, 0);
    }

    private static void openOrder(Context context, String symbol, boolean isSell, int type, int count) {
        if (context == null || TextUtils.isEmpty(symbol)) {
            return;
        }
        StockQuote quote = new StockQuote(new Stock(symbol));
        if (type >= 0) {
            quote.setType(type);
        }
        Intent intent = OrderFullActivity.createIntent(context, quote, null, isSell ? "SELL" : "BUY",
                null, count > 0 ? String.valueOf(count) : null, 0);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * An SDK account trades in the broker's own pages: the order is opened at the broker's bind url
     * with the stock and side.
     */
    public static void openSdkOrder(TradeAccount account, Activity activity, String code, boolean isSell) {
        if (account == null || account.getTradeBroker() == null || TextUtils.isEmpty(account.getTradeBroker().getBindUrl())) {
            return;
        }
        String url = account.getTradeBroker().getBindUrl();
        url += (url.contains("?") ? "&" : "?") + "code=" + code + "&side=" + (isSell ? "SELL" : "BUY");
        UrlRouter.open(url, activity);
    }

    /** A temporary SDK account has to sign in first; returns true when the sign-in page opened. */
    public static boolean handleSdkAccount(Activity activity, TradeAccount account) {
        if (account == null || !account.isSDKAccount() || !account.isTemporary()) {
            return false;
        }
        login(account, activity, null, 1);
        return true;
    }

    /** Opens the broker's sign-in (bind) page for the account. */
    public static void login(TradeAccount account, Activity activity, String from, int type) {
        if (account == null || activity == null || account.getTradeBroker() == null) {
            return;
        }
        String url = account.getTradeBroker().getBindUrl();
        if (!TextUtils.isEmpty(url)) {
            UrlRouter.open(url, activity);
        }
    }

    /**
     * A user without a bound account is asked to open one; returns true when the open-account page
     * was shown instead of the order.
     */
    public static boolean promptOpenAccount(Activity activity) {
        if (!getAvailableAccounts(null).isEmpty()) {
            return false;
        }
        UrlRouter.open(TradeConfigs.getOpenAccountUrl(), activity);
        return true;
    }

    public static boolean promptOpenAccountForOrder(Activity activity, String code, boolean isSell) {
        return promptOpenAccount(activity);
    }

    // ---- texts and pictures ----

    /** The price to the decimals of the tick size, e.g. 0.001 gives "12.345". */
    public static String formatPrice(double tickSize, double price) {
        int scale = tickSize > 0 ? Math.max(0, new BigDecimal(String.valueOf(tickSize)).stripTrailingZeros().scale()) : 2;
        return new BigDecimal(String.valueOf(price)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** A price with two to three decimals; null gives "--". */
    public static String formatPrice(Double price) {
        return price == null ? "--" : new DecimalFormat("0.00#").format(price);
    }

    /** A count or value with thousands separators and up to three decimals; null gives "--". */
    public static String formatNumber(Double value) {
        return value == null ? "--" : new DecimalFormat("#,##0.###").format(value);
    }

    /** A price or cost to three decimals. */
    public static String formatValue(double value) {
        return new DecimalFormat("0.000").format(value);
    }

    /** Money with thousands separators and two decimals; null gives "--". */
    public static String formatAmount(Double amount) {
        return amount == null ? "--" : new DecimalFormat("#,##0.00").format(amount);
    }

    public static String formatDecimal(Double value) {
        return value == null ? "--" : new DecimalFormat("0.00").format(value);
    }

    public static String formatQuantity(Double value) {
        return value == null ? "--" : new DecimalFormat("#,##0").format(value);
    }

    public static String getExpireTimeText(TradeTokenExpiresTime time) {
        switch (time) {
            case SIXTY:
                return "60分钟";
            case THREE_HOUR:
                return "3小时";
            default:
                return "15分钟";
        }
    }

    public static String getExpiresTimeText(TradeTokenExpiresTime time) {
        return getExpireTimeText(time);
    }

    /** Buying tags are red, selling and transfer-out tags green, the rest grey. */
    public static int getActionTagBackground(String action) {
        if ("BUY".equals(action) || "TRANSFER_IN".equals(action)) {
            return R.drawable.trade_action_tag_buy;
        } else if ("SELL".equals(action) || "TRANSFER_OUT".equals(action)) {
            return R.drawable.trade_action_tag_sell;
        }
        return R.drawable.trade_action_tag_other;
    }

    /** The tag of a simulated record: type 1 buy, 2 sell, other records grey. */
    public static int getTypeBackgroundRes(int type) {
        if (type == 1) {
            return R.drawable.trade_action_tag_buy;
        } else if (type == 2) {
            return R.drawable.trade_action_tag_sell;
        }
        return R.drawable.trade_action_tag_other;
    }

    public static int getMarketIcon(SimulateMarket market) {
        if (market == SimulateMarket.HK || market == SimulateMarket.SZB) {
            return R.drawable.tag_hk;
        } else if (market == SimulateMarket.US || market == SimulateMarket.SHB) {
            return R.drawable.tag_us;
        }
        return R.drawable.xy_icon_flag_cn;
    }

    public static String getCurrencyName(String currency) {
        if ("USD".equals(currency)) {
            return "美元";
        } else if ("HKD".equals(currency)) {
            return "港币";
        }
        return "人民币";
    }

    /** 港股通 issues: the issue types of the Shanghai (2) and Shenzhen (4) connects. */
    public static boolean isHkIssueType(String issueType) {
        return "2".equals(issueType) || "4".equals(issueType);
    }

    public static boolean isHkConnectIssue(String issueType) {
        return isHkIssueType(issueType);
    }

    public static boolean isToday(long timestamp) {
        return DateUtils.isToday(timestamp);
    }

    /** 申购时间: trading days' sessions, 9:30 to 11:30 and 13:00 to 15:00, on the day given. */
    public static boolean isInSubscribeTime(long timestamp) {
        if (!isToday(timestamp)) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return (minutes >= 9 * 60 + 30 && minutes <= 11 * 60 + 30) || (minutes >= 13 * 60 && minutes <= 15 * 60);
    }

    public static String getImei(Context context) {
        return NetworkUtil.getDeviceId();
    }

    /** The password as Base64 of its UTF-8 bytes, before it is encrypted. */
    public static String encodePassword(String password) {
        return Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The entry-tips setting of the trade module config. */
    public static List<SnowxTraderConfigItem> getSnowxTraderConfigs() {
        return TradeConfigs.getConfigItems("entry_tips_type");
    }

    /** With no action buttons stored, no broker has extra ones. */
    public static String getDefaultActionConfigJson() {
        return "{}";
    }

    /**
     * Refreshes the web cookie of the account at its broker's site: the broker's pages then open
     * with this account (aid) in use.
     */
    public static void refreshAccountCookie(String tid, String aid, Context context) {
        TradeAccount account = getTradeAccount(aid);
        if (account == null || account.getTradeBroker() == null || TextUtils.isEmpty(account.getTradeBroker().getBindUrl())) {
            return;
        }
        android.webkit.CookieManager.getInstance().setCookie(account.getTradeBroker().getBindUrl(), "aid=" + aid);
    }

    /**
     * An account event from an H5 page: the account is kept (saved and made the one in use), and
     * listeners of the account list are told.
     */
    public static void handleAccountEvent(TradeAccount account, Activity activity, Object event, int eventType) {
        if (account == null) {
            return;
        }
        saveAccount(account);
        setCurrentAccount(account);
        Intent intent = new Intent("com.sollenex.android.action.updateBrokerListSuccess");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
}
