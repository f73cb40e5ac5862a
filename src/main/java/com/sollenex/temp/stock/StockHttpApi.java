/*
 * Declares the stock HTTP calls. Each takes a symbol argument plus a ResponseListener and returns
 * an HttpRequest typed to the same result the listener receives, whether a raw JsonObject, a
 * StockQuote, a list of QuoteSnapshot or a TradeDelegationResult. The boxed Long and Integer
 * parameters let callers pass null.
 */
package com.sollenex.temp.stock;

import com.google.gson.JsonObject;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;

import java.util.ArrayList;

public interface StockHttpApi {

    HttpRequest<JsonObject> fetchDetail(String symbol, ResponseListener<JsonObject> listener);

    HttpRequest<StockQuote> fetchQuote(String symbol, ResponseListener<StockQuote> listener);

    HttpRequest<ArrayList<QuoteSnapshot>> fetchQuoteList(String symbol, ResponseListener<ArrayList<QuoteSnapshot>> listener);

    HttpRequest<ArrayList<QuoteSnapshot> > fetchQuotes(String symbols, boolean extended, boolean limit, int length, ResponseListener<ArrayList<QuoteSnapshot>> listener);

    HttpRequest<JsonObject> fetchFlagged(String symbol, boolean post, ResponseListener<JsonObject> listener);

    HttpRequest<TradeDelegationResult> fetchByTimestamp(String symbol, Long timestamp, ResponseListener<TradeDelegationResult> listener);

    HttpRequest<JsonObject> fetchPagedList(String symbol, Integer page, Integer count, ResponseListener<JsonObject> listener);

}
