/*
 * Contract for quote services: updates a StockQuote from id and end values through a
 * TransactionDataCallback, and reports quote availability, symbol, name and timeliness.
 */
package com.sollenex.methodProvider;

import android.content.Context;

import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.TransactionDataCallback;

public interface QuoteMethodProvider {

    void updateQuote(StockQuote stockQuote, long id, long end, TransactionDataCallback callback);

    boolean isQuoteEnabled(Context context);

    String getQuoteSymbol();

    String getQuoteName();

    boolean isRealtime();

    boolean isDelayed();
}
