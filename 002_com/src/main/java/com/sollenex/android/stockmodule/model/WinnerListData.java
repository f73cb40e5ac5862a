package com.sollenex.android.stockmodule.model;

import java.util.List;

/**
 * The dragon-tiger list of a day (/v5/stock/dc/longhu): its stocks.
 */
public class WinnerListData {
    private List<WinnerListSymbolData> items;

    public List<WinnerListSymbolData> getItems() {
        return items;
    }
}
