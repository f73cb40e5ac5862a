package com.sollenex.android.trade.model;

/**
 * A stock holding of a broker account; exchange is e.g. "HKEX" for a Hong Kong stock.
 */
public class TradePosition {
    private String symbol;
    private String sname;
    private String exchange;

    public String getSymbol() {
        return symbol;
    }

    public String getSname() {
        return sname;
    }

    public String getExchange() {
        return exchange;
    }
}
