/*
 * Holds one symbol string that is set once by the constructor and read only through getSymbol.
 */
package com.sollenex.android.stockmodule.stockdetail.model;

/**
 * 携带symbol的wrapper
 */
public class SymbolWrapper {

    private String symbol;

    public SymbolWrapper(String symbol) {
        this.symbol=symbol;
    }

    public String getSymbol(){
        return symbol;
    }
}
