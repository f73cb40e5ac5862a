/*
 * Describes one position in a simulated portfolio: its name, symbol, market value, shares, price
 * and costs, its cumulative, floating and same-day profit amounts with rates, its open and
 * liquidation times, currency and a delay remark. Values arrive through Gson on @Expose fields or
 * through setters and are never recomputed here, so nothing forces the amounts and rates to agree.
 * As a Parcelable it writes and reads its values in one fixed order. As a Comparable it orders
 * positions by open time, largest first, with name as the tie-breaker.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

/**
 * compareTo returns 0 only when open time and name both match, but equals is not overridden, so a
 * sorted set treats two such positions as one while a list keeps both.
 */
public class SimulatePosition implements Parcelable, Comparable<SimulatePosition> {

    /**
     * compareTo calls getName() on both positions when their open times tie, so a null name there
     * throws NullPointerException.
     */
    @Expose
    private String name;

    @Expose
    private String symbol;

    /**
     * 市值
     */
    @Expose
    private double marketValue;

    /**
     * 持有数量
     */
    @Expose
    private double shares;

    /**
     * 当前价
     */
    @Expose
    private double current;

    /**
     * 持仓成本
     */
    @Expose
    private double holdCost;

    /**
     * 摊薄成本
     */
    @Expose
    private double dilutedCost;

    /**
     * 累计盈亏
     */
    @Expose
    private double accumAmount;

    /**
     * 累计盈亏率
     */
    @Expose
    private double accumRate;

    /**
     * 浮动盈亏
     */
    @Expose
    private double floatAmount;

    /**
     * 浮动盈亏率
     */
    @Expose
    private double floatRate;

    /**
     * 今日盈亏
     */
    @Expose
    private double dayFloatAmount;

    /**
     * 今日盈亏率
     */
    @Expose
    private double dayFloatRate;

    /**
     * 清仓时间
     */
    @Expose
    private long liquidationTime;

    /**
     * 建仓时间
     */
    @Expose
    private long openTime;

    /**
     * 货币单位
     */
    @Expose
    private String currency;

    /**
     * 延迟备注
     */
    @Expose
    private String delayRemark;

    /**
     * No-arg constructor for Gson or code; every number starts at 0 and every string at null.
     */
    public SimulatePosition() {
    }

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

    public double getMarketValue() {
        return marketValue;
    }

    public void setMarketValue(double marketValue) {
        this.marketValue = marketValue;
    }

    public double getShares() {
        return shares;
    }

    public void setShares(double shares) {
        this.shares = shares;
    }

    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public double getHoldCost() {
        return holdCost;
    }

    public void setHoldCost(double holdCost) {
        this.holdCost = holdCost;
    }

    public double getDilutedCost() {
        return dilutedCost;
    }

    public void setDilutedCost(double dilutedCost) {
        this.dilutedCost = dilutedCost;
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

    public double getDayFloatAmount() {
        return dayFloatAmount;
    }

    public void setDayFloatAmount(double dayFloatAmount) {
        this.dayFloatAmount = dayFloatAmount;
    }

    public double getDayFloatRate() {
        return dayFloatRate;
    }

    public void setDayFloatRate(double dayFloatRate) {
        this.dayFloatRate = dayFloatRate;
    }

    /**
     * Kept as a raw long and never formatted here; it stays 0 when the JSON omits it.
     */
    public long getLiquidationTime() {
        return liquidationTime;
    }

    public void setLiquidationTime(long liquidationTime) {
        this.liquidationTime = liquidationTime;
    }

    /**
     * openTime is the primary key that compareTo sorts on.
     */
    public long getOpenTime() {
        return openTime;
    }

    public void setOpenTime(long openTime) {
        this.openTime = openTime;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDelayRemark() {
        return delayRemark;
    }

    public void setDelayRemark(String delayRemark) {
        this.delayRemark = delayRemark;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes seventeen values: two strings, eleven doubles, two longs, then currency and delayRemark. The Parcel
     * constructor must read the same types in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.symbol);
        dest.writeDouble(this.marketValue);
        dest.writeDouble(this.shares);
        dest.writeDouble(this.current);
        dest.writeDouble(this.holdCost);
        dest.writeDouble(this.dilutedCost);
        dest.writeDouble(this.accumAmount);
        dest.writeDouble(this.accumRate);
        dest.writeDouble(this.floatAmount);
        dest.writeDouble(this.floatRate);
        dest.writeDouble(this.dayFloatAmount);
        dest.writeDouble(this.dayFloatRate);
        dest.writeLong(this.liquidationTime);
        dest.writeLong(this.openTime);
        dest.writeString(this.currency);
        dest.writeString(this.delayRemark);
    }

    /**
     * Swapping two readDouble calls here would not fail, but it would silently exchange those
     * fields, for example marketValue and shares.
     */
    protected SimulatePosition(Parcel in) {
        this.name = in.readString();
        this.symbol = in.readString();
        this.marketValue = in.readDouble();
        this.shares = in.readDouble();
        this.current = in.readDouble();
        this.holdCost = in.readDouble();
        this.dilutedCost = in.readDouble();
        this.accumAmount = in.readDouble();
        this.accumRate = in.readDouble();
        this.floatAmount = in.readDouble();
        this.floatRate = in.readDouble();
        this.dayFloatAmount = in.readDouble();
        this.dayFloatRate = in.readDouble();
        this.liquidationTime = in.readLong();
        this.openTime = in.readLong();
        this.currency = in.readString();
        this.delayRemark = in.readString();
    }

    /**
     * Android looks up this static field to rebuild positions from a Parcel; it calls the
     * protected constructor.
     */
    public static final Creator<SimulatePosition> CREATOR = new Creator<SimulatePosition>() {
        @Override
        public SimulatePosition createFromParcel(Parcel source) {
            return new SimulatePosition(source);
        }

        @Override
        public SimulatePosition[] newArray(int size) {
            return new SimulatePosition[size];
        }
    };

    /**
     * Sorts by open time descending, because the difference is the other position's time minus
     * this one's. For this.openTime 1000 and object.openTime 3000 the difference is 2000, which is
     * positive, so this position sorts after the other. Java's double-to-int cast clamps
     * out-of-range values to Integer.MAX_VALUE or MIN_VALUE, so the sign, and hence the order,
     * survives.
     */
    @Override
    public int compareTo(@NonNull SimulatePosition object) {
        double diff = object.openTime - this.openTime;
        if (diff != 0) {
            return (int) diff;
        }
        // Ties fall back to the names in reverse, since the other name is the receiver: with names
        // "A" and "B", "B" sorts first.
        return object.getName().compareTo(this.getName());
    }
}
