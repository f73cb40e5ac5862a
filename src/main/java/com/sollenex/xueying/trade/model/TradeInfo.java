/*
 * Carries the trade side of a stock: whether it can be traded, the etype string, and lists of
 * brokers, order types and actions. Gson fills it from JSON. The Parcelable methods copy it in the
 * fixed order tradeable, etype, brokerList, otypeList, actionList.
 */
package com.sollenex.xueying.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * 股票交易信息
 */
public class TradeInfo implements Parcelable {
    //是否可交易
    @Expose
    private boolean tradeable;
    //交易类型
    @Expose
    private String etype;
    //券商列表
    @Expose
    private ArrayList<String> brokerList;
    //订单类型
    @Expose
    private ArrayList<String> otypeList;
    //交易指令
    @Expose
    private ArrayList<String> actionList;

    public TradeInfo() {
    }

    /**
     * tradeable comes back true only when the stored int is exactly 1. Each list is created before
     * readStringList fills it, so all three lists are non-null after unparceling.
     */
    public TradeInfo(Parcel in) {
        this.tradeable = in.readInt() == 1;
        this.etype = in.readString();
        brokerList = new ArrayList<>();
        in.readStringList(brokerList);
        otypeList = new ArrayList<>();
        in.readStringList(otypeList);
        actionList = new ArrayList<>();
        in.readStringList(actionList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is stored as 1 for true and 0 for false, matching the == 1 test on the read
        // side.
        dest.writeInt(tradeable ? 1 : 0);
        dest.writeString(etype);
        dest.writeStringList(this.brokerList);
        dest.writeStringList(this.otypeList);
        dest.writeStringList(this.actionList);
    }

    public static final Creator<TradeInfo> CREATOR = new Creator<TradeInfo>() {
        @Override
        public TradeInfo createFromParcel(Parcel in) {
            return new TradeInfo(in);
        }

        @Override
        public TradeInfo[] newArray(int size) {
            return new TradeInfo[size];
        }
    };


    public String getEtype() {
        return etype;
    }

    public ArrayList<String> getBrokerList() {
        return brokerList;
    }

    public ArrayList<String> getOtypeList() {
        return otypeList;
    }
}
