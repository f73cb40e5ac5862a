/*
 * Gson model of one quote reply, converted by toSnapshot into a QuoteSnapshot.
 */
package com.sollenex.temp.stock;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuoteResponse {

    @Expose
    public Double amount;
    @Expose
    public Double amplitude;
    @Expose
    public Double avgPrice;
    @Expose
    @SerializedName("chg")
    public Double change;
    @Expose
    public Double current;
    @Expose
    public Double floatMarketCapital;
    @Expose
    public Double high;
    @Expose
    public Double lastClose;
    @Expose
    public Double low;
    @Expose
    public Double marketCapital;
    @Expose
    public Double open;
    @Expose
    public Float percent;
    @Expose
    public String symbol;
    /**
     * A primitive long, so a missing timestamp reads as 0, while the boxed fields stay null.
     */
    @Expose
    public long timestamp;
    @Expose
    public Double turnoverRate;
    @Expose
    public Double volume;
    @Expose
    public Double current_year_percent;

    @Expose
    public Integer side;
    @Expose
    public Integer level;
    @Expose
    public Boolean isTrade;
    @Expose
    public Integer tradeSession;
    @Expose
    public Double tradeVolume;

    /**
     * Copies the fields one by one into a new QuoteSnapshot; side, level and tradeVolume are not
     * carried over.
     */
    public QuoteSnapshot toSnapshot()
    {
        QuoteSnapshot snap = new QuoteSnapshot();
        snap.amount = this.amount;
        snap.amplitude = this.amplitude;
        snap.avgPrice = this.avgPrice;
        snap.change = this.change;
        snap.current = this.current;
        snap.floatMarketCapital = this.floatMarketCapital;
        snap.high = this.high;
        snap.lastClose = this.lastClose;
        snap.low = this.low;
        snap.marketCapital = this.marketCapital;
        snap.open = this.open;
        snap.percent = this.percent;
        snap.symbol = this.symbol;
        snap.timestamp = this.timestamp;
        snap.turnoverRate = this.turnoverRate;
        snap.volume = this.volume;
        snap.current_year_percent = this.current_year_percent;

        snap.isTrade = this.isTrade;
        snap.tradeSession = this.tradeSession;
        return snap;
    }
}
