/*
 * Holds a reverse-repo holding's symbol and sname; TradePositionAdapter shows it with an empty
 * exchange.
 */
package com.sollenex.android.trade.model;

/**
 * A reverse-repo (国债逆回购) holding.
 */
public class RepoPosition {
    private String symbol;
    private String sname;

    public String getSymbol() {
        return symbol;
    }

    public String getSname() {
        return sname;
    }
}
