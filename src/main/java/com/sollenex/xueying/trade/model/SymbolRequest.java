/*
 * Carries one symbol for Gson; the symbol is public and can also be set through setSymbol.
 */
package com.sollenex.xueying.trade.model;

import com.google.gson.annotations.Expose;

public class SymbolRequest {
    @Expose
    public String symbol;


    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
