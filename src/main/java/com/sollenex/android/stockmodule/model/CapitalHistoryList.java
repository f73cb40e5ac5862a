package com.sollenex.android.stockmodule.model;

import java.util.List;

/**
 * A stock's capital flow history: its symbol and the days of the list.
 */
public class CapitalHistoryList {
    private String symbol;
    private List<CapitalHistoryItem> items;

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setItems(List<CapitalHistoryItem> items) {
        this.items = items;
    }
}
