package com.sollenex.android.status.ui.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One entry of a stock card's "quotes" array (a status's stock tags): the stock's name and symbol,
 * its change in percent and its current price, as the card gives them (strings; null when absent).
 */
public class StockQuoteItem {

    public String name;
    public String symbol;
    public String percent;
    public String current;

    public StockQuoteItem(JsonObject quote) {
        name = string(quote, "name");
        symbol = string(quote, "symbol");
        percent = string(quote, "percent");
        current = string(quote, "current");
    }

    private static String string(JsonObject quote, String key) {
        JsonElement e = quote.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
