/*
 * One fund's leg of a group adjustment, holding the fund code and name, a trade amount, volume or
 * percent, an action, and a status with its description. Gson maps the JSON keys named in the
 * annotations, and every field carries @Expose, so a Gson that honours only exposed fields still
 * sees them all. The object also travels as a Parcel, where each field goes through writeValue and
 * readValue in the same order.
 */
package com.sollenex.fund.commonlib.model.trade;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GroupAdjustTradeRequest implements Parcelable {

    @SerializedName("fd_code")
    @Expose
    private String fdCode;

    @SerializedName("fd_name")
    @Expose
    private String fdName;

    /**
     * Amount, volume and percent are boxed, so a value missing from the JSON stays null instead of
     * becoming 0.
     */
    @SerializedName("trade_amount")
    @Expose
    private Double tradeAmount;

    @SerializedName("trade_volume")
    @Expose
    private Double tradeVolume;

    @SerializedName("trade_percent")
    @Expose
    private Double tradePercent;

    @SerializedName("action")
    @Expose
    private String action;

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("desc")
    @Expose
    private String desc;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Double getTradeVolume() {
        return tradeVolume;
    }

    public void setTradeVolume(Double tradeVolume) {
        this.tradeVolume = tradeVolume;
    }

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getFdCode() {
        return fdCode;
    }

    public void setFdCode(String fdCode) {
        this.fdCode = fdCode;
    }

    public Double getTradeAmount() {
        return tradeAmount;
    }

    public void setTradeAmount(Double tradeAmount) {
        this.tradeAmount = tradeAmount;
    }

    public Double getTradePercent() {
        return tradePercent;
    }

    public void setTradePercent(Double tradePercent) {
        this.tradePercent = tradePercent;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. readValue returns null wherever
     * null was written, so absent values survive the trip. Reordering either side would shift
     * every later field.
     */
    protected GroupAdjustTradeRequest(Parcel in) {
        fdCode = (String) in.readValue(String.class.getClassLoader());
        fdName = (String) in.readValue(String.class.getClassLoader());
        tradeAmount = (Double) in.readValue(Double.class.getClassLoader());
        tradeVolume = (Double) in.readValue(Double.class.getClassLoader());
        tradePercent = (Double) in.readValue(Double.class.getClassLoader());
        action = (String) in.readValue(String.class.getClassLoader());
        status = (String) in.readValue(String.class.getClassLoader());
        desc = (String) in.readValue(String.class.getClassLoader());
    }

    public GroupAdjustTradeRequest() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, which lets the reader cast it back and lets
        // null fields pass through.
        dest.writeValue(fdCode);
        dest.writeValue(fdName);
        dest.writeValue(tradeAmount);
        dest.writeValue(tradeVolume);
        dest.writeValue(tradePercent);
        dest.writeValue(action);
        dest.writeValue(status);
        dest.writeValue(desc);
    }

    /**
     * Used by Android to rebuild requests, and arrays of them, from a Parcel.
     */
    public static final Creator<GroupAdjustTradeRequest> CREATOR = new Creator<GroupAdjustTradeRequest>() {
        @Override
        public GroupAdjustTradeRequest createFromParcel(Parcel in) {
            return new GroupAdjustTradeRequest(in);
        }

        @Override
        public GroupAdjustTradeRequest[] newArray(int size) {
            return new GroupAdjustTradeRequest[size];
        }
    };
}
