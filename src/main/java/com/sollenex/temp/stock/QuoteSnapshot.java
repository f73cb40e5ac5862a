/*
 * Gson model of one quote, filled by position from a pipe-separated QUOTE record in
 * StockMessageHandler.parseQuote; boxed types let absent fields stay null.
 */
package com.sollenex.temp.stock;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuoteSnapshot {

    @Expose
    public String symbol;
    @Expose
    public long timestamp;
    @Expose
    public Double current;
    @Expose
    public Float percent;
    /**
     * Serialized and read under the JSON name chg.
     */
    @Expose
    @SerializedName("chg")
    public Double change;
    @Expose
    public Double high;
    @Expose
    public Double low;
    @Expose
    public Double volume;
    @Expose
    public Double amount;
    @Expose
    public Double marketCapital;
    @Expose
    public Double floatMarketCapital;
    @Expose
    public Double turnoverRate;
    @Expose
    public Double avgPrice;
    /**
     * parseQuote never sets isTrade, tradeSession or trade_type; the session check in
     * StockMessageHandler reads tradeSession from a snapshot made by QuoteResponse.toSnapshot.
     */
    @Expose
    public Boolean isTrade;
    @Expose
    public Double amplitude;
    @Expose
    public Integer tradeSession;
    @Expose
    public Double open;
    @Expose
    public Double lastClose;
    @Expose
    public Double current_year_percent;
    @Expose
    public String trade_type;

}
