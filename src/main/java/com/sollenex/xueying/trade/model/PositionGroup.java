/*
 * Models one group of holdings: the group name, its currency and the market area of that currency,
 * the group's market value and unrealized profit and loss, and its TradePosition list. Gson fills
 * the group from JSON, taking the name from "group_name" and the positions from "list".
 */
package com.sollenex.xueying.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 持仓模型
 */
public class PositionGroup implements Parcelable {

    // 该分组名称
    @Expose
    @SerializedName("group_name")
    private String name;

    // 货币
    @Expose
    private String currency;

    // 市值
    @Expose
    private double marketValue;

    // 未实现盈亏
    @Expose
    private double unrealizedPnl;

    //币种对应的市场
    @Expose
    private String exchangeArea;

    /**
     * Stays null when the JSON has no "list" key, because Gson then leaves the field as the no-arg
     * constructor made it.
     */
    @Expose
    @SerializedName("list")
    private ArrayList<TradePosition> positionList;

    public PositionGroup() {
    }

    protected PositionGroup(Parcel in) {

    }

    public static final Creator<PositionGroup> CREATOR = new Creator<PositionGroup>() {
        @Override
        public PositionGroup createFromParcel(Parcel in) {
            return new PositionGroup(in);
        }

        @Override
        public PositionGroup[] newArray(int size) {
            return new PositionGroup[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getCurrency() {
        return currency;
    }

    public double getMarketValue() {
        return marketValue;
    }

    public double getUnrealizedPnl() {
        return unrealizedPnl;
    }

    /**
     * Returns the group's own list, so changes the caller makes show up in the group.
     */
    public ArrayList<TradePosition> getPositionList() {
        return positionList;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
