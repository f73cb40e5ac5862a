/*
 * Describes one trade order: the action, the amounts and shares requested and confirmed, the
 * status, the bank card, the fund names and the product type. It is filled field by field and
 * moves between Android components as a Parcelable. The Parcel constructor reads the fields in the
 * same order writeToParcel writes them.
 */
package com.sollenex.fund.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TradeDetail implements Parcelable {

    /**
     * Product-type codes for ttype; the field is a plain String, so nothing here limits it to
     * these values.
     */
    public static final String TTYPE_FUND = "fund";
    public static final String TTYPE_MF = "mf";
    public static final String TTYPE_ZG = "pbf";
    public static final String TTYPE_PF = "pf";
    public static final String TTYPE_XJB = "xjb";
    public static final String TTYPE_LICAI = "licai";
    public static final String TTYPE_PLAN = "plan";

    public String action;
    /**
     * amount and volume are doubles while amountConfirm and volumeConfirm are strings;
     * confirmAmount and confirmVolume below hold the confirmed numbers as doubles.
     */
    public double amount;
    public String amountConfirm;
    public String fdCode;
    public String fdId;
    /**
     * name starts as an empty string while the other strings start null. After a trip through the
     * Parcel it holds whatever was written, null included.
     */
    public String name = "";
    public String netValue;
    public String payMethod;
    public String status;
    public String ticketNo;
    public String ts;
    public String tsConfirm;
    public String uid;
    public double volume;
    public String volumeConfirm;
    public String status_desc;
    public String order_id;
    public String bankName;
    public String bankcardNo;
    public String action_desc;
    public String ttype;
    public String channel;
    public double volumeReal;
    public String fd_name;
    public double confirmAmount;    //确认金额
    public double confirmVolume;    //确认份额
    public String remind;
    public String targetName;
    public String targetFdName;
    // plan 与 licai 标识
    public String title;

    /**
     * No-arg constructor for building an order by hand; every field keeps its declared default.
     */
    public TradeDetail() {
    }

    /**
     * Reads 30 values in the exact order writeToParcel writes them. Five of them, amount, volume,
     * volumeReal, confirmAmount and confirmVolume, are read with readDouble and the rest with
     * readString. A new field must go at the same position in both methods, or every later field
     * is read from the wrong slot.
     */
    protected TradeDetail(Parcel in) {
        action = in.readString();
        amount = in.readDouble();
        amountConfirm = in.readString();
        fdCode = in.readString();
        fdId = in.readString();
        name = in.readString();
        netValue = in.readString();
        payMethod = in.readString();
        status = in.readString();
        ticketNo = in.readString();
        ts = in.readString();
        tsConfirm = in.readString();
        uid = in.readString();
        volume = in.readDouble();
        volumeConfirm = in.readString();
        status_desc = in.readString();
        order_id = in.readString();
        bankName = in.readString();
        bankcardNo = in.readString();
        action_desc = in.readString();
        ttype = in.readString();
        channel = in.readString();
        volumeReal = in.readDouble();
        fd_name = in.readString();
        confirmAmount = in.readDouble();
        confirmVolume = in.readDouble();
        remind = in.readString();
        targetName = in.readString();
        targetFdName = in.readString();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeDouble(amount);
        dest.writeString(amountConfirm);
        dest.writeString(fdCode);
        dest.writeString(fdId);
        dest.writeString(name);
        dest.writeString(netValue);
        dest.writeString(payMethod);
        dest.writeString(status);
        dest.writeString(ticketNo);
        dest.writeString(ts);
        dest.writeString(tsConfirm);
        dest.writeString(uid);
        dest.writeDouble(volume);
        dest.writeString(volumeConfirm);
        dest.writeString(status_desc);
        dest.writeString(order_id);
        dest.writeString(bankName);
        dest.writeString(bankcardNo);
        dest.writeString(action_desc);
        dest.writeString(ttype);
        dest.writeString(channel);
        dest.writeDouble(volumeReal);
        dest.writeString(fd_name);
        dest.writeDouble(confirmAmount);
        dest.writeDouble(confirmVolume);
        dest.writeString(remind);
        dest.writeString(targetName);
        dest.writeString(targetFdName);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TradeDetail> CREATOR = new Creator<TradeDetail>() {
        @Override
        public TradeDetail createFromParcel(Parcel in) {
            return new TradeDetail(in);
        }

        @Override
        public TradeDetail[] newArray(int size) {
            return new TradeDetail[size];
        }
    };
}
