/*
 * Pairs a stock's quote with its trade information, which Gson fills from the JSON keys "stock"
 * and "trade". Both parts are Parcelable and are written and read in the order stock, then trade.
 */
package com.sollenex.xueying.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockQuoteV4;

/**
 * 可交易的股票信息, 包含股票的行情信息和交易信息
 */
public class TradableStockInfo implements Parcelable {
    //股票行情信息
    @Expose
    @SerializedName("stock")
    private StockQuote stock;

    //股票交易信息
    @Expose
    @SerializedName("trade")
    private TradeInfo trade;

    public TradableStockInfo() {
    }

    /**
     * readParcelable rebuilds whatever class writeParcelable recorded for each part, using the
     * given class loader to find it. The stock field is declared as StockQuote but is read with
     * the StockQuoteV4 loader.
     */
    protected TradableStockInfo(Parcel in) {
        this.stock = in.readParcelable(StockQuoteV4.class.getClassLoader());
        this.trade = in.readParcelable(TradeInfo.class.getClassLoader());
    }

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the class name with each object and accepts null, so a missing
        // stock or trade comes back as null.
        dest.writeParcelable(stock, flags);
        dest.writeParcelable(trade, flags);
    }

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
}
