/*
 * Implements ThemeListener while keeping one private stock quote, initially null.
 */
package com.sollenex.android.stock;

import com.sollenex.temp.stock.StockQuote;
import com.sollenex.xueying.trade.base.ThemeListener;

public class StockQuoteHolder implements ThemeListener {
    private StockQuote quote = null;
}
