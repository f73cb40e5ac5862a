/*
 * Holds the figures of one holding as fields with getters and setters. It can be passed both as a
 * Parcelable, through ParcelFields, and as a Serializable. Parcelling writes the ten instance
 * fields in name order and reads them back into a new object built by the default constructor.
 * serialVersionUID is static, so it never goes into the parcel.
 */
package com.sollenex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A holding of one stock in the user's records: shares, average price, its value and gains.
 */
public class TakingPosition implements SnowBallType, Parcelable, Serializable {
    /**
     * Used by Java serialization to match stored objects to this class. A stored object whose
     * value differs fails to load.
     */
    private static final long serialVersionUID = 1L;

    private String symbol;
    private String name;
    /**
     * A double, so fractional share counts are kept; Transaction stores its shares as an int.
     */
    private double shares;
    private double avgPricel;
    private double quotePrice;
    /**
     * marketValue and the gain figures are stored as given. Nothing here works them out from
     * shares and prices, so setting shares alone leaves them unchanged.
     */
    private double marketValue;
    private double floatAmount;
    private double floatRate;
    private double accumAmount;
    private double accumRate;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getShares() {
        return shares;
    }

    public void setShares(double shares) {
        this.shares = shares;
    }

    public double getAvgPricel() {
        return avgPricel;
    }

    public void setAvgPricel(double avgPricel) {
        this.avgPricel = avgPricel;
    }

    public double getQuotePrice() {
        return quotePrice;
    }

    public void setQuotePrice(double quotePrice) {
        this.quotePrice = quotePrice;
    }

    public double getMarketValue() {
        return marketValue;
    }

    public void setMarketValue(double marketValue) {
        this.marketValue = marketValue;
    }

    public double getFloatAmount() {
        return floatAmount;
    }

    public void setFloatAmount(double floatAmount) {
        this.floatAmount = floatAmount;
    }

    public double getFloatRate() {
        return floatRate;
    }

    public void setFloatRate(double floatRate) {
        this.floatRate = floatRate;
    }

    public double getAccumAmount() {
        return accumAmount;
    }

    public void setAccumAmount(double accumAmount) {
        this.accumAmount = accumAmount;
    }

    public double getAccumRate() {
        return accumRate;
    }

    public void setAccumRate(double accumRate) {
        this.accumRate = accumRate;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is not used.
        ParcelFields.write(this, dest);
    }

    /**
     * Android finds this static field by name when reading a TakingPosition from a parcel.
     */
    public static final Parcelable.Creator<TakingPosition> CREATOR = new Parcelable.Creator<TakingPosition>() {
        @Override
        public TakingPosition createFromParcel(Parcel source) {
            return ParcelFields.read(TakingPosition.class, source);
        }

        @Override
        public TakingPosition[] newArray(int size) {
            return new TakingPosition[size];
        }
    };
}
