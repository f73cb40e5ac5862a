package com.sollenex.android.base.util;

import android.content.Context;
import android.content.Intent;

import com.sollenex.android.common.UrlRouter;

/**
 * Intents of the stock and user pages, built from their site links so that UrlRouter picks the
 * screen.
 */
public final class IntentFactory {

    private IntentFactory() {
    }

    /**
     * The stock page of a symbol such as "SH600000".
     */
    public static Intent createStockIntent(Context context, String symbol) {
        return UrlRouter.buildIntent("/S/" + symbol, context);
    }

    public static Intent createStockIntent(Context context, com.sollenex.temp.stock.Stock stock) { return createStockIntent(context, stock.getSymbol()); }

    /**
     * The stock page of stocks[index]; the list is left in StockCache so the page can swipe
     * through the other stocks.
     */
    public static Intent createStockListIntent(Context context, java.util.ArrayList<com.sollenex.temp.stock.Stock> stocks, int index) {
        com.sollenex.stock.cache.StockCache.getInstance().setStocks(stocks, index);
        return createStockIntent(context, stocks.get(index));
    }

    public static Intent createSymbolIntent(Context context, String symbol) {
        return createStockIntent(context, symbol);
    }

    public static Intent createIntent(Context context, String symbol) {
        return createStockIntent(context, symbol);
    }

    public static Intent createUserIntent(Context context, long userId) {
        return UrlRouter.buildIntent("/u/" + userId, context);
    }

    /**
     * A user's id as text, or the user's page name.
     */
    public static Intent createUserIntent(Context context, String user) {
        if (user != null && user.matches("\\d+")) {
            return createUserIntent(context, Long.parseLong(user));
        }
        return createUserDomainIntent(context, user);
    }

    /**
     * A user's page under its own name ("/name").
     */
    public static Intent createUserDomainIntent(Context context, String domain) {
        return UrlRouter.buildIntent("/" + domain, context);
    }
}
