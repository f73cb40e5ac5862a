/*
 * Carries one cleared holding between screens as a Parcelable. The Parcel constructor and
 * writeToParcel handle the same fields, symbol through matchedFee, in the same order, because
 * Parcel values are read back by position. The three amount texts can be replaced through setters,
 * and the deals grouped by month are attached afterwards with setDetail.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 清仓记录: a holding from its open date to its clearance date ("yyyy-MM-dd"), with its result.
 * The amounts come as display texts; detail, the deals by month, is loaded separately and is not
 * parcelled.
 */
public class ClearedPosition implements Parcelable {
    private String symbol;
    private String stockCode;
    private String stockName;
    private String openDate;
    private String clearanceDate;
    private int holdDays;
    private double profit;
    private double profitRate;
    private String costTotalAmount;
    private String incomeTotalAmount;
    private String matchedFee;
    private List<ClearedPositionStatementMonthGroup> detail;

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must be added to
     * both at the same place, or every later field is read from the wrong slot. detail stays null
     * here.
     */
    protected ClearedPosition(Parcel in) {
        symbol = in.readString();
        stockCode = in.readString();
        stockName = in.readString();
        openDate = in.readString();
        clearanceDate = in.readString();
        holdDays = in.readInt();
        profit = in.readDouble();
        profitRate = in.readDouble();
        costTotalAmount = in.readString();
        incomeTotalAmount = in.readString();
        matchedFee = in.readString();
    }

    public String getSymbol() {
        return symbol;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public String getOpenDate() {
        return openDate;
    }

    public String getClearanceDate() {
        return clearanceDate;
    }

    public int getHoldDays() {
        return holdDays;
    }

    public double getProfit() {
        return profit;
    }

    public double getProfitRate() {
        return profitRate;
    }

    public String getCostTotalAmount() {
        return costTotalAmount;
    }

    /**
     * Replaced amount texts are parcelled, so a changed value travels with the object.
     */
    public void setCostTotalAmount(String costTotalAmount) {
        this.costTotalAmount = costTotalAmount;
    }

    public String getIncomeTotalAmount() {
        return incomeTotalAmount;
    }

    public void setIncomeTotalAmount(String incomeTotalAmount) {
        this.incomeTotalAmount = incomeTotalAmount;
    }

    public String getMatchedFee() {
        return matchedFee;
    }

    public void setMatchedFee(String matchedFee) {
        this.matchedFee = matchedFee;
    }

    public List<ClearedPositionStatementMonthGroup> getDetail() {
        return detail;
    }

    /**
     * detail is not written to the Parcel, so a copy rebuilt through CREATOR needs setDetail
     * again.
     */
    public void setDetail(List<ClearedPositionStatementMonthGroup> detail) {
        this.detail = detail;
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(symbol);
        dest.writeString(stockCode);
        dest.writeString(stockName);
        dest.writeString(openDate);
        dest.writeString(clearanceDate);
        dest.writeInt(holdDays);
        dest.writeDouble(profit);
        dest.writeDouble(profitRate);
        dest.writeString(costTotalAmount);
        dest.writeString(incomeTotalAmount);
        dest.writeString(matchedFee);
    }

    /**
     * Android finds CREATOR by name when it rebuilds the object, so the field must stay public,
     * static and final.
     */
    public static final Creator<ClearedPosition> CREATOR = new Creator<ClearedPosition>() {
        @Override
        public ClearedPosition createFromParcel(Parcel in) {
            return new ClearedPosition(in);
        }

        @Override
        public ClearedPosition[] newArray(int size) {
            return new ClearedPosition[size];
        }
    };
}
