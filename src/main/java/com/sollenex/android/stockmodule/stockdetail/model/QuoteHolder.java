/*
 * Pairs a StockQuote with a selected flag. The constructor sets both public fields, and either can
 * be changed afterwards.
 */
package com.sollenex.android.stockmodule.stockdetail.model;

import com.sollenex.temp.stock.StockQuote;

public class QuoteHolder {
    public StockQuote quote;

    public boolean selected;


    public QuoteHolder(StockQuote quote, boolean selected) {
        this.quote = quote;
        this.selected = selected;
    }
}
