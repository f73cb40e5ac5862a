package com.sollenex.xueying.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.UserInfo2;
import com.sollenex.gear.common.HostUrls;
import com.sollenex.gear.common.util.QueryStringUtil;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockTradePankou;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.account.PaperAccountManager;
import com.sollenex.xueying.trade.account.model.Settings;
import com.sollenex.xueying.trade.account.model.TradeAccount;
import com.sollenex.xueying.trade.model.TradePosition;
import com.sollenex.xueying.trade.util.TradeEncryptUtil;

/**
 * The ways into the xueying (HK/US) trade screens, and the checks they ask first: whether an
 * account is signed in, whether a quote can be traded here, and which order page the user chose
 * in the order settings (FD_TRADE "enable-order-direction-plus": the page opened with its side,
 * OrderFullActivityV2, instead of the page where the side is picked, OrderFullActivity).
 */
public final class TradeNavigator {

    private TradeNavigator() {
    }

    // ---- the order page setting ----

    /** The user's setting "order with side" (order direction plus) of the FD_TRADE settings. */
    public static boolean isSideEnabled() {
        Settings settings = AccountManager.getInstance().getSettings();
        return settings != null && settings.getFdTrade() != null && settings.getFdTrade().getEnableOrderDirectionPlus();
    }

    public static boolean isOrderSideEnabled() {
        return isSideEnabled();
    }

    /** The order page of the side chosen before it opens (OrderFullActivityV2). */
    public static boolean isOrderV2Enabled() {
        return isSideEnabled();
    }

    public static boolean isModifyOrderV2Enabled() {
        return isSideEnabled();
    }

    public static boolean isNewOrderLayoutEnabled() {
        return isSideEnabled();
    }

    public static boolean isNewVersion() {
        return isSideEnabled();
    }

    /** The side comes with the page: the order forms show no side to pick. */
    public static boolean isSingleDirectionMode() {
        return isSideEnabled();
    }

    public static boolean isSideFixed() {
        return isSideEnabled();
    }

    public static boolean isSideSelectionDisabled() {
        return isSideEnabled();
    }

    /** A sell page of its own (else the form shows the buy layout and picks the side). */
    public static boolean isSellSupported() {
        return isSideEnabled();
    }

    // ---- accounts ----

    /** The account in use is the paper-trade one. */
    public static boolean isPtAccount() {
        return AccountManager.getInstance().isPaperTrade();
    }

    /** An account is given and the xueying session is signed in for trading. */
    public static boolean hasTradeAccount(TradeAccount account) {
        return account != null && !TextUtils.isEmpty(account.getAccount()) && AccountManager.getInstance().isLoggedIn();
    }

    public static boolean isLoggedIn(TradeAccount account) {
        return hasTradeAccount(account);
    }

    public static boolean isAccountValid(TradeAccount account) {
        return hasTradeAccount(account);
    }

    public static boolean isValidAccount(TradeAccount account) {
        return hasTradeAccount(account);
    }

    public static boolean isAccountReady(TradeAccount account) {
        return hasTradeAccount(account);
    }

    /** A xueying session exists; without one the trade login is asked for and false returned. */
    public static boolean checkAccess(Context context) {
        if (AccountManager.getInstance().getSession() != null) {
            return true;
        }
        AccountManager.getInstance().requireLogin();
        return false;
    }

    public static boolean canProceed(Context context) {
        return checkAccess(context);
    }

    // ---- quotes ----

    /** HK and US quotes other than indices are traded through the xueying account. */
    public static boolean isTradeSupported(StockQuote quote) {
        return quote != null && (StockUtils.isHkMarket(quote.getType()) || StockUtils.isUsMarket(quote.getType()))
                && !StockUtils.isHkIndex(quote.getType()) && !StockUtils.isUsIndex(quote.getType());
    }

    public static boolean isTradable(StockQuote quote) {
        return isTradeSupported(quote);
    }

    public static boolean isTradeQuote(StockQuote quote) {
        return isTradeSupported(quote);
    }

    /** The trade password as the login requests send it. */
    public static String encodePassword(String password) throws Exception {
        return TradeEncryptUtil.encrypt(password);
    }

    // ---- screens ----

    /**
     * The order page of the account for a quote: the page the order settings choose, on the buy
     * or sell side, with the pankou and, when above 0, the amount filled in.
     */
    public static void openOrderPage(Context context, TradeAccount account, StockQuote quote, StockTradePankou pankou,
                                     boolean buy, int amount) {
        Intent intent;
        if (isOrderV2Enabled()) {
            intent = new Intent(context, OrderFullActivityV2.class);
            intent.putExtra(OrderActionListener.EXTRA_ACCOUNT_VALUE, account);
            intent.putExtra("extra_stock", quote);
            intent.putExtra("extra_pankou", pankou);
            intent.putExtra("extra_order_side", buy ? "BUY" : "SELL");
            intent.putExtra("extra_amount", amount);
        } else {
            intent = OrderFullActivity.newOrderIntent(context, quote, pankou, null, null,
                    amount > 0 ? String.valueOf(amount) : null, buy ? 0 : 1, account);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openOrder(Context context, TradeAccount account, StockQuote quote, StockTradePankou pankou,
                                 boolean buy, int amount) {
        openOrderPage(context, account, quote, pankou, buy, amount);
    }

    /** The order page of the account in use for one symbol (links of the trade H5 pages). */
    public static void openTradeWithSymbol(Context context, String symbol) {
        StockQuote quote = new StockQuote();
        quote.setSymbol(symbol);
        openOrderPage(context, currentAccount(), quote, null, true, 0);
    }

    /** The order page of the account in use, no stock chosen. */
    public static void openTrade(Context context) {
        Intent intent = OrderFullActivity.newAccountIntent(context, currentAccount());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The share page of a position: its fields as the query, coloured by the sign of its unrealized
     * P&L (green for a gain unless the user swapped the colours). A guest is asked to sign in.
     */
    public static void openShare(TradePosition position, Context context, TradeAccount account) {
        if (AccountSession.getInstance().isAnonymous()) {
            if (context instanceof Activity) {
                LoginHelper.requireLogin((Activity) context);
            }
            return;
        }
        boolean swapped = PrivilegeConfig.getInstance().isVersionChanged();
        String stockColor = "gray";
        if ((!swapped && position.getUnrealizedPnl() > 0) || (swapped && position.getUnrealizedPnl() < 0)) {
            stockColor = "green";
        } else if ((!swapped && position.getUnrealizedPnl() < 0) || (swapped && position.getUnrealizedPnl() > 0)) {
            stockColor = "red";
        }
        UserInfo2 user = AccountSession.getInstance().getLogonUser();
        DefaultUrlOpener.INSTANCE.open(context, HostUrls.buildBrokerageUrl(String.format("/event/share?%s&stockColor=%s&avatar=%s&username=%s",
                QueryStringUtil.toQueryString(position), stockColor, Uri.encode(user.getProfileDefaultImageUrl()), Uri.encode(user.getScreenName()))));
    }

    public static void openPosition(TradePosition position, Context context, TradeAccount account) {
        openShare(position, context, account);
    }

    /** After the paper account is opened its landing page closes; the trade home shows the account. */
    public static void navigateAfterOpen(Activity activity) {
        activity.finish();
    }

    private static TradeAccount currentAccount() {
        AccountManager manager = AccountManager.getInstance();
        return manager.isPaperTrade() ? PaperAccountManager.getInstance().getCurrentAccount() : manager.getFdAccount();
    }
}
