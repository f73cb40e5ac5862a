/*
 * Wraps a QuoteResponse with a title and a visibility flag, and the constructor sets only the
 * source.
 */
package com.sollenex.temp.stock;

public class TradeHolder {


    public QuoteResponse source;
    public String title;
    public boolean visible;

    public TradeHolder(QuoteResponse response) {
        this.source = response;
    }

}
