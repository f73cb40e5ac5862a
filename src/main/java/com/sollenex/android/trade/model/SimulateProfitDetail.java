/*
 * Pairs a stock's basic information with its market value, cost, total and accumulated income and
 * currency, all money figures held as the strings Gson reads from JSON, and moves the whole record
 * between Android components as a Parcelable. The nested Stock is written first as its own
 * Parcelable, then five strings follow, and the Parcel constructor reads them back in the same
 * order.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.sollenex.temp.stock.Stock;

/**
 * Only the protected Parcel constructor is declared, so there is no no-arg constructor, and code
 * outside this package and its subclasses cannot create an instance with new.
 */
public class SimulateProfitDetail implements Parcelable {

    /**
     * 股票基本信息
     */
    @Expose
    private Stock stock;

    /**
     * 市值
     */
    @Expose
    private String marketValue;

    /**
     * 成本
     */
    @Expose
    private String costPrice;

    /**
     * 总收益
     */
    @Expose
    private String totalIncomeBalance;

    /**
     * 累计收益
     */
    @Expose
    private String accumulateIncomeBalance;

    /**
     * 货币单位
     */
    @Expose
    private String currency;

    protected SimulateProfitDetail(Parcel in) {
        // readParcelable needs Stock's class loader to load the concrete class whose name
        // writeParcelable recorded; a stock written as null comes back as null.
        this.stock = in.readParcelable(Stock.class.getClassLoader());
        this.marketValue = in.readString();
        this.costPrice = in.readString();
        this.totalIncomeBalance = in.readString();
        this.accumulateIncomeBalance = in.readString();
        this.currency = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passes flags down so the nested Stock is written under the same write context as this
        // object.
        dest.writeParcelable(this.stock, flags);
        dest.writeString(this.marketValue);
        dest.writeString(this.costPrice);
        dest.writeString(this.totalIncomeBalance);
        dest.writeString(this.accumulateIncomeBalance);
        dest.writeString(this.currency);
    }

    public static final Creator<SimulateProfitDetail> CREATOR = new Creator<SimulateProfitDetail>() {
        @Override
        public SimulateProfitDetail createFromParcel(Parcel source) {
            return new SimulateProfitDetail(source);
        }

        @Override
        public SimulateProfitDetail[] newArray(int size) {
            return new SimulateProfitDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public Stock getStock() {
        return stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    /**
     * Returned as the stored string; nothing here parses or formats it.
     */
    public String getMarketValue() {
        return marketValue;
    }

    public void setMarketValue(String marketValue) {
        this.marketValue = marketValue;
    }

    public String getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(String costPrice) {
        this.costPrice = costPrice;
    }

    public String getTotalIncomeBalance() {
        return totalIncomeBalance;
    }

    public void setTotalIncomeBalance(String totalIncomeBalance) {
        this.totalIncomeBalance = totalIncomeBalance;
    }

    public String getAccumulateIncomeBalance() {
        return accumulateIncomeBalance;
    }

    public void setAccumulateIncomeBalance(String accumulateIncomeBalance) {
        this.accumulateIncomeBalance = accumulateIncomeBalance;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
