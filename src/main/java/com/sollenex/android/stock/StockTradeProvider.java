/*
 * Answers QuoteMethodProvider queries from trade-side helpers through a lazily created singleton.
 * getQuoteSymbol formats a query string from the current trade account, getQuoteName builds an
 * account-opening URL, updateQuote hands history lookups to the transaction cache, and the three
 * flags are fixed at false.
 */
package com.sollenex.android.stock;

import android.content.Context;

import com.sollenex.android.trade.TradeConfigs;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.TransactionHistoryCache;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.methodProvider.QuoteMethodProvider;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.TransactionDataCallback;

public class StockTradeProvider implements QuoteMethodProvider {

    private static class SingletonHolder {
        private static final StockTradeProvider INSTANCE = new StockTradeProvider();
    }
    public static StockTradeProvider getInstance() {
        return StockTradeProvider.SingletonHolder.INSTANCE;
    }

    @Override
    public String getQuoteSymbol() {
        // An account with tid "t1" and aid "a2" gives "?tid=t1&aid=a2"; without an account the
        // result is empty, and a null id is printed by String.format as "null".
        String tid, aid, result;
        TradeAccount ta = TradeUtils.getTradeAccount(TradeUtils.getCurrentAccountKey());
        if (ta != null) {
            tid = ta.getTid();
            aid = ta.getAid();
            result = String.format("?tid=%s&aid=%s", tid, aid);
        } else {
            result = "";
        }

        return result;
    }

    @Override
    public String getQuoteName() {
        return TradeConfigs.buildOpenAccountUrl("");
    }

    @Override
    public void updateQuote(StockQuote quote, long mInterval, long pageSize, TransactionDataCallback callback) {
        // Interval and page size are passed through unchanged, and results arrive only through the
        // callback.
        TransactionHistoryCache.queryHistory(quote, mInterval, pageSize, callback);
    }

    @Override
    public boolean isQuoteEnabled(Context context) {
        // Always false, whatever context is passed.
        return false;
    }

    @Override
    public boolean isRealtime() {
        return false;
    }

    @Override
    public boolean isDelayed() {
        return false;
    }
}
