package com.sollenex.android.stockmodule.model;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * The answer of the stock screener (/v5/stock/screener/screen): how many stocks match, and the
 * page of matching stocks, each a row of field values.
 */
public class ScreenerBean {
    private int count;
    private List<JsonObject> list;

    public int getCount() {
        return count;
    }

    public List<JsonObject> getList() {
        return list;
    }
}
