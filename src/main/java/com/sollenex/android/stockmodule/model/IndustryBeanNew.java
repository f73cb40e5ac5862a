/*
 * Holds a name, symbol, codes and figures plus top_stock_* values, read by Gson and passed between
 * Android components as a Parcelable. SerializedName maps the snake_case top-stock and
 * north_inflow_time keys onto camelCase fields, while the other fields use their own names.
 * Nullable Double fields go through toParcelDouble and fromParcelDouble so a null survives the
 * parcel; primitive fields are written as they are.
 */
package com.sollenex.android.stockmodule.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IndustryBeanNew implements Parcelable{
    @Expose
    private String name;
    @Expose
    private String symbol;
    @Expose
    private String indCode;
    @Expose
    private String indClass;
    @Expose
    private Double percent;

    @Expose
    private Double insuboutl;

    /**
     * Primitive double, so a missing key or JSON null leaves 0.0; these fields can never be null,
     * which is why they skip the NaN marker when parcelled.
     */
    @Expose
    @SerializedName("top_stock_percent")
    private double topStockPercent;

    @Expose
    @SerializedName("top_stock_current")
    private double topStockCurrent;

    @Expose
    @SerializedName("top_stock_symbol")
    private String topStockSymbol;

    @Expose
    @SerializedName("top_stock_name")
    private String topStockName;

    @Expose
    private Double northInflow;
    /**
     * Filled from the key north_inflow_time, not from a key named updateTime.
     */
    @Expose
    @SerializedName("north_inflow_time")
    private long updateTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getIndCode() {
        return indCode;
    }

    public void setIndCode(String indCode) {
        this.indCode = indCode;
    }

    public String getIndClass() {
        return indClass;
    }

    public void setIndClass(String indClass) {
        this.indClass = indClass;
    }

    public Double getPercent() {
        return percent;
    }

    public void setPercent(Double percent) {
        this.percent = percent;
    }

    public Double getInsuboutl() {
        return insuboutl;
    }

    public void setInsuboutl(Double insuboutl) {
        this.insuboutl = insuboutl;
    }

    public String getTopStockSymbol() {
        return topStockSymbol;
    }

    public void setTopStockSymbol(String topStockSymbol) {
        this.topStockSymbol = topStockSymbol;
    }

    public String getTopStockName() {
        return topStockName;
    }

    public void setTopStockName(String topStockName) {
        this.topStockName = topStockName;
    }

    public double getTopStockPercent() {
        return topStockPercent;
    }

    public void setTopStockPercent(double topStockPercent) {
        this.topStockPercent = topStockPercent;
    }

    public double getTopStockCurrent() {
        return topStockCurrent;
    }

    public void setTopStockCurrent(double topStockCurrent) {
        this.topStockCurrent = topStockCurrent;
    }

    public Double getNorthInflow() {
        return northInflow;
    }

    public void setNorthInflow(Double northInflow) {
        this.northInflow = northInflow;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes twelve values in a fixed order that createFromParcel must read back identically;
        // inserting a field means changing both places at the same position.
        dest.writeString(name);
        dest.writeString(symbol);
        dest.writeString(indCode);
        dest.writeString(indClass);
        // A null percent is written as NaN and becomes null again on reading. A real 1.5 is
        // written and read back as 1.5.
        dest.writeDouble(toParcelDouble(percent));
        dest.writeDouble(toParcelDouble(insuboutl));
        // Written raw: a NaN here stays NaN after the round trip, because these fields skip the
        // null marker.
        dest.writeDouble(topStockPercent);
        dest.writeDouble(topStockCurrent);
        dest.writeString(topStockSymbol);
        dest.writeString(topStockName);
        dest.writeDouble(toParcelDouble(northInflow));
        dest.writeLong(updateTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Maps null to NaN because Parcel.writeDouble has no null slot. A genuine NaN and a null
     * therefore look the same once written.
     */
    private static double toParcelDouble(Double value) {
        return value != null ? value : Double.NaN;
    }

    /**
     * Inverse of toParcelDouble: any NaN read back becomes null, so a field that held NaN before
     * parcelling comes out as null.
     */
    private static Double fromParcelDouble(double value) {
        return Double.isNaN(value) ? null : Double.valueOf(value);
    }

    /**
     * Reads the twelve values in the same order writeToParcel writes them, sending the three
     * nullable Doubles back through fromParcelDouble.
     */
    public static final Creator<IndustryBeanNew> CREATOR = new Creator<IndustryBeanNew>() {
        @Override
        public IndustryBeanNew createFromParcel(Parcel in) {
            IndustryBeanNew bean = new IndustryBeanNew();
            bean.setName(in.readString());
            bean.setSymbol(in.readString());
            bean.setIndCode(in.readString());
            bean.setIndClass(in.readString());
            bean.setPercent(fromParcelDouble(in.readDouble()));
            bean.setInsuboutl(fromParcelDouble(in.readDouble()));
            bean.setTopStockPercent(in.readDouble());
            bean.setTopStockCurrent(in.readDouble());
            bean.setTopStockSymbol(in.readString());
            bean.setTopStockName(in.readString());
            bean.setNorthInflow(fromParcelDouble(in.readDouble()));
            bean.setUpdateTime(in.readLong());
            return bean;
        }

        @Override
        public IndustryBeanNew[] newArray(int size) {
            return new IndustryBeanNew[size];
        }
    };
}
