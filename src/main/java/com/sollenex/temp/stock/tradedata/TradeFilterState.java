/*
 * Mutable state made of a flag, a TradeItem list and text, which start empty rather than null.
 */
package com.sollenex.temp.stock.tradedata;

import com.sollenex.temp.stock.TradeItem;

import java.util.ArrayList;
import java.util.List;

public class TradeFilterState {
    public boolean flag;
    public List<TradeItem> items = new ArrayList<>();
    public String text = "";
}
