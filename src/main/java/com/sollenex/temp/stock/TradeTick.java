/*
 * Single trade tick built by StockMessageHandler from a quote record and posted inside
 * QuoteUpdateConfig or TradeBucket lists.
 */
package com.sollenex.temp.stock;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TradeTick {
    /**
     * The serialized names current and trade_volume match the field names used by TradeItem, so
     * the same JSON keys map to both.
     */
    @Expose
    @SerializedName("current")
    private double price;
    @Expose
    @SerializedName("trade_volume")
    private long volume;
    @Expose
    private long timestamp;
    @Expose
    private String symbol;
    @Expose
    private int side;
    /**
     * Only written: level has a setter but no getter, so code outside Gson cannot read it.
     */
    @Expose
    private int level;

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public long getVolume() {
        return volume;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getSide() {
        return side;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
