/*
 * Gson model of the HTTP trade-delegation reply; fields start non-null as an empty string and an
 * empty list.
 */
package com.sollenex.temp.stock;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class TradeDelegationResult {

    @Expose
    public String symbol = "";

    @Expose
    public ArrayList<TradeItem> items = new ArrayList<>();
}
