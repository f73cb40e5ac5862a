/*
 * Heartbeat parameters for PankouLoader: the quote whose order book is subscribed, the request
 * type, and flags for the two HTTP fetches.
 */
package com.sollenex.temp.stock;

public class PankouRequestParams implements HeartbeatParams {

    public int requestType;
    public StockQuote quote;
    /**
     * Both flags default to true, so the two-argument constructor enables both the order-book and
     * broker fetches.
     */
    public boolean fetchPankou = true;
    public boolean fetchBrokers = true;

    public void setQuote(StockQuote quote) {
        this.quote = quote;
    }

    public PankouRequestParams(StockQuote quote, int requestType) {
        this.quote = quote;
        this.requestType = requestType;
    }

    public PankouRequestParams(StockQuote quote, boolean fetchPankou, boolean fetchBrokers, int requestType) {
        this.quote = quote;
        this.requestType = requestType;
        this.fetchPankou = fetchPankou;
        this.fetchBrokers = fetchBrokers;
    }

}
