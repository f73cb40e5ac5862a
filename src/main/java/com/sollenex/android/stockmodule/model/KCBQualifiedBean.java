/*
 * Describes one company checked against listing conditions: its symbol and name plus five Double
 * figures that Gson reads under the server key names given in @SerializedName. The class
 * implements Parcelable so an instance can travel inside an Android Bundle or Intent.
 * writeToParcel flattens the fields, and CREATOR rebuilds a fresh bean from them through the
 * public no-arg constructor and the setters. Both sides must keep the same field order and the
 * same read and write calls for each type.
 */
package com.sollenex.android.stockmodule.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * < br> 科创板-符合条件的公司
 */
public class KCBQualifiedBean implements Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them: two strings, then five
     * doubles. Reordering either side alone shifts every value that follows. After a round trip
     * a null Double stays null, because each Double is written and read as a value.
     */
    public static final Creator<KCBQualifiedBean> CREATOR = new Creator<KCBQualifiedBean>() {
        @Override
        public KCBQualifiedBean createFromParcel(Parcel source) {
            // Built empty and then filled through the setters, so any new field must be set here
            // and also written in writeToParcel.
            KCBQualifiedBean cube = new KCBQualifiedBean();
            cube.setSymbol(source.readString());
            cube.setName(source.readString());
            // readValue returns Object; the cast works for a stored Double and passes a stored
            // null through as null.
            cube.setMarketCapital((Double) source.readValue(Double.class.getClassLoader()));
            cube.setNetProfit2y((Double) source.readValue(Double.class.getClassLoader()));
            cube.setRevenue1y((Double) source.readValue(Double.class.getClassLoader()));
            cube.setResearchFee3y((Double) source.readValue(Double.class.getClassLoader()));
            cube.setOperatingCashFlow3y((Double) source.readValue(Double.class.getClassLoader()));
            return cube;
        }

        // Lets Android allocate typed arrays when a list or array of these beans is unparceled.
        @Override
        public KCBQualifiedBean[] newArray(int size) {
            return new KCBQualifiedBean[size];
        }
    };

    @Expose
    private String symbol;
    @Expose
    private String name;
    /**
     * The Java name differs from the JSON key, so Gson fills this field from latest_market_value.
     */
    @Expose
    @SerializedName("latest_market_value")
    private Double marketCapital;
    @Expose
    @SerializedName("net_profit2y")
    private Double netProfit2y;
    @Expose
    @SerializedName("revenue1y")
    private Double revenue1y;
    @Expose
    @SerializedName("accum_rad3y")
    private Double researchFee3y;
    @Expose
    @SerializedName("accum_oa_cash_outflow3y")
    private Double operatingCashFlow3y;


    /**
     * Required by createFromParcel, and also usable by Gson, so every field starts as null before
     * it is filled.
     */
    public KCBQualifiedBean() {
    }

    @Override
    public int describeContents() {
        // Zero because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and the matching readString returns it as null.
        dest.writeString(symbol);
        dest.writeString(name);
        // writeValue records a null Double as null, so a missing amount is kept as is.
        dest.writeValue(marketCapital);
        dest.writeValue(netProfit2y);
        dest.writeValue(revenue1y);
        dest.writeValue(researchFee3y);
        dest.writeValue(operatingCashFlow3y);
    }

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

    public Double getMarketCapital() {
        return marketCapital;
    }

    public void setMarketCapital(Double marketCapital) {
        this.marketCapital = marketCapital;
    }

    public Double getNetProfit2y() {
        return netProfit2y;
    }

    public void setNetProfit2y(Double netProfit2y) {
        this.netProfit2y = netProfit2y;
    }

    public Double getRevenue1y() {
        return revenue1y;
    }

    public void setRevenue1y(Double revenue1y) {
        this.revenue1y = revenue1y;
    }

    public Double getResearchFee3y() {
        return researchFee3y;
    }

    public void setResearchFee3y(Double researchFee3y) {
        this.researchFee3y = researchFee3y;
    }

    public Double getOperatingCashFlow3y() {
        return operatingCashFlow3y;
    }

    public void setOperatingCashFlow3y(Double operatingCashFlow3y) {
        this.operatingCashFlow3y = operatingCashFlow3y;
    }
}
