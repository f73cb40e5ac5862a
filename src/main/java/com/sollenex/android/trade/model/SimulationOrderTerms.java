/*
 * Holds the terms for a simulated stock order: the chosen stock, last price, available funds,
 * available share count, minimum trading lot and minimum price step. It passes them between
 * Android components as a Parcelable, and its @Expose fields stay visible to Gson. The Parcel
 * constructor and writeToParcel must handle the six fields in the same order.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.sollenex.temp.stock.Stock;

/**
 * 股票交易条件
 */
public class SimulationOrderTerms implements Parcelable {
    @Expose
    private Stock stock; // 选定股票
    @Expose
    private String lastPrice; // 上一次的交易价格
    @Expose
    private String enableBalance; // 可用资金
    @Expose
    private int enableAmount; // 可用股数
    @Expose
    private int buyUnit; // 最小交易股数
    @Expose
    private double priceStep; // 最小价位

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * misaligns every later value; for example, enableBalance would receive the string written for
     * lastPrice.
     */
    protected SimulationOrderTerms(Parcel in) {
        // Passes Stock's class loader so the nested Parcelable can be rebuilt; a stock written as
        // null comes back as null.
        stock = in.readParcelable(Stock.class.getClassLoader());
        lastPrice = in.readString();
        enableBalance = in.readString();
        enableAmount = in.readInt();
        buyUnit = in.readInt();
        priceStep = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes stock first because the constructor reads it first; flags are passed through to
        // the nested Parcelable.
        dest.writeParcelable(stock, flags);
        dest.writeString(lastPrice);
        dest.writeString(enableBalance);
        dest.writeInt(enableAmount);
        dest.writeInt(buyUnit);
        dest.writeDouble(priceStep);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Lets Parcel and Intent extras rebuild instances from the constructor above; newArray only
     * allocates an empty array of the given size.
     */
    public static final Creator<SimulationOrderTerms> CREATOR = new Creator<SimulationOrderTerms>() {
        @Override
        public SimulationOrderTerms createFromParcel(Parcel in) {
            return new SimulationOrderTerms(in);
        }

        @Override
        public SimulationOrderTerms[] newArray(int size) {
            return new SimulationOrderTerms[size];
        }
    };

    public Stock getStock() {
        return stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public String getLastPrice() {
        return lastPrice;
    }

    public void setLastPrice(String lastPrice) {
        this.lastPrice = lastPrice;
    }

    public String getEnableBalance() {
        return enableBalance;
    }

    public void setEnableBalance(String enableBalance) {
        this.enableBalance = enableBalance;
    }

    public int getEnableAmount() {
        return enableAmount;
    }

    public void setEnableAmount(int enableAmount) {
        this.enableAmount = enableAmount;
    }

    public int getBuyUnit() {
        return buyUnit;
    }

    public void setBuyUnit(int buyUnit) {
        this.buyUnit = buyUnit;
    }

    public double getPriceStep() {
        return priceStep;
    }

    public void setPriceStep(double priceStep) {
        this.priceStep = priceStep;
    }
}
