package com.sollenex.android.stockmodule.util;

import com.sollenex.android.stockmodule.model.AHStockQuote;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;
import java.util.List;

/** Stock lists for the stock page's swipe list, in the order of the rows they come from. */
public class StockListUtil {

    /** The H shares of an AH list, as its rows show them (name and code of the H side). */
    public static ArrayList<Stock> toStockList(List<AHStockQuote> quotes) {
        ArrayList<Stock> stocks = new ArrayList<>();
        for (AHStockQuote quote : quotes) {
            stocks.add(new Stock(quote.getNameHk(), quote.getSymbolHk()));
        }
        return stocks;
    }
}
