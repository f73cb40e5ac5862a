/*
 * Bundles a StockQuote and a TradeInfo, read by Gson from the stock and trade JSON keys, and
 * passes both as one Parcelable. It writes stock, then trade, and reads them back in that order,
 * each with its own class's loader.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.xueying.trade.model.TradeInfo;

/**
 * 可交易证券信息
 */
public class TradableStockInfo implements Parcelable {

    /**
     * 证券基本信息
     */
    @SerializedName("stock")
    @Expose
    private StockQuote stock;

    /**
     * 证券交易信息
     */
    @SerializedName("trade")
    @Expose
    private TradeInfo trade;

    protected TradableStockInfo(Parcel in) {
        stock = in.readParcelable(StockQuote.class.getClassLoader());
        trade = in.readParcelable(TradeInfo.class.getClassLoader());
    }

    public TradableStockInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null stock or trade is written as a null marker and read back as null, leaving the
        // other value intact.
        dest.writeParcelable(stock, flags);
        dest.writeParcelable(trade, flags);
    }

    /**
     * No code here refers to CREATOR; Android looks it up reflectively when unparcelling.
     */
    @SuppressWarnings("unused")
    public static final Creator<TradableStockInfo> CREATOR = new Creator<TradableStockInfo>() {
        @Override
        public TradableStockInfo createFromParcel(Parcel in) {
            return new TradableStockInfo(in);
        }

        @Override
        public TradableStockInfo[] newArray(int size) {
            return new TradableStockInfo[size];
        }
    };

    public TradeInfo getTrade() {
        return trade;
    }

    public void setTrade(TradeInfo trade) {
        this.trade = trade;
    }

    public StockQuote getStock() {
        return stock;
    }

    public void setStock(StockQuote stock) {
        this.stock = stock;
    }
}
