/*
 * Heartbeat parameters for quote requests, which target either a single StockQuote or a batch of
 * symbols. For a batch, the comma-joined string and the SymbolItem list are kept in step by the
 * constructors, and TradeDetailLoader reads both.
 */
package com.sollenex.temp.stock;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuoteRequestParams implements HeartbeatParams {

    /**
     * 封装批量 symbol
     */
    public static class SymbolItem {

        public String symbol;

        /**
         * -1 means no type was given; the string-based constructor creates every item with this
         * value.
         */
        public int type = -1;

        public SymbolItem(String symbol) {
            this.symbol = symbol;
        }
        public SymbolItem(String symbol, int type) {
            this.symbol = symbol;
            this.type = type;
        }
    }

    public StockQuote quote;
    public int requestType;
    public boolean forceRefresh;
    public String symbols;
    public List<SymbolItem> symbolList;

    public void setQuote(StockQuote quote) {
        this.quote = quote;
    }

    public QuoteRequestParams(StockQuote quote, int requestType) {
        this.quote = quote;
        this.requestType = requestType;
    }

    public QuoteRequestParams(StockQuote quote, int requestType, boolean forceRefresh) {
        this.quote = quote;
        this.requestType = requestType;
        this.forceRefresh = forceRefresh;
    }

    /**
     * When symbols is null or empty, the constructor returns early and leaves symbols and
     * symbolList null and requestType 0. Otherwise "A,B" becomes two items with type -1.
     * String.split keeps inner empty pieces ("A,,B" gives three items) but drops trailing ones.
     */
    public QuoteRequestParams(String symbols, int requestType) {
        if (TextUtils.isEmpty(symbols)) {
            return;
        }
        this.symbols = symbols;
        if (symbolList == null) {
            symbolList = new ArrayList<>();
        }
        symbolList.clear();
        List<String> arrSymbol = Arrays.asList(symbols.split(","));
        for (String str : arrSymbol) {
            SymbolItem symbolItem = new SymbolItem(str);
            symbolList.add(symbolItem);
        }
        this.requestType = requestType;
    }

    /**
     * Joins the item symbols with commas, so [A, B] gives "A,B", and stores the given list itself
     * as symbolList.
     */
    public QuoteRequestParams(List<SymbolItem> symbolList, int requestType) {
        StringBuilder sBuilder = new StringBuilder();
        for (int i = 0; i < symbolList.size(); i++) {
            SymbolItem item = symbolList.get(i);
            sBuilder.append(item.symbol);
            if (i < symbolList.size() - 1) {
                sBuilder.append(",");
            }
        }
        this.symbols = sBuilder.toString();
        this.symbolList = symbolList;
        this.requestType = requestType;
    }

}
