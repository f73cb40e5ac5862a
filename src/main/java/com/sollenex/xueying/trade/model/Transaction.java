/*
 * Models one order from the trading history: the security, side, order type, time in force, filled
 * and ordered quantities, average price, amounts and fees as strings, and several timestamps, all
 * filled by Gson from JSON. compareTo sorts transactions by conclude time, latest first, through
 * compareByConcludeTime. The Parcelable methods write and read fields in one fixed order that
 * differs from the declaration order, so the reader must follow the write order, not the field
 * list.
 */
package com.sollenex.xueying.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

/**
 * 交易历史订单数据模型
 */
public class Transaction implements Parcelable, Comparable {

    @Expose
    private String etype;

    //资金账户
    @Expose
    private String fundAccount;

    //证券代码
    @Expose
    private String symbol;

    //证券名称
    @Expose
    private String securityName;

    //交易方向
    @Expose
    private String orderSide;

    //委托方式
    @Expose
    private String orderType;

    //委托有效期
    @Expose
    private String timeInForce;

    //是否为盘前或盘后交易
    @Expose
    private boolean forceOnlyRth;

    //委托号
    @Expose
    private String orderId;

    //成交均价
    @Expose
    private String averagePrice;

    //格式化成交均价字符串
    @Expose
    private String averagePriceStr;

    //成交数量
    @Expose
    private double cumQuantity;

    //成交时间
    @Expose
    private long concludeTime;

    @Expose
    private String commissions;
    @Expose
    private long ctime;
    @Expose
    private String tradeName;
    @Expose
    private long utime;
    @Expose
    private String currency;
    @Expose
    private String commissionCurrency;
    @Expose
    private String securityType;
    @Expose
    private int type;
    @Expose
    private String note;
    //成交金额（不包含各项交易费用）
    @Expose
    private String cumValue;
    //委托数量
    @Expose
    private double quantity;

    @Expose
    private String transactionNote;
    @Expose
    private String transactionTag;

    /**
     * Transaction uses the raw Comparable type, so the argument is cast to Transaction, and
     * comparing with any other type throws ClassCastException.
     */
    @Override
    public int compareTo(@NonNull  Object o) {
        return this.compareByConcludeTime((Transaction)o);
    }

    public String getEtype() {
        return etype;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getSecurityName() {
        return securityName;
    }

    public String getOrderSide() {
        return orderSide;
    }

    public String getOrderId() {
        return orderId;
    }

    public double getCumQuantity() {
        return cumQuantity;
    }

    public long getConcludeTime() {
        return concludeTime;
    }

    public long getCtime() {
        return ctime;
    }

    public String getTimeInForce() {
        return timeInForce;
    }

    public boolean isForceOnlyRth() {
        return forceOnlyRth;
    }

    public String getTradeName() {
        return tradeName;
    }
    public String getAveragePriceStr() {
        return averagePriceStr;
    }

    public String getSecurityType() {
        return securityType;
    }
    public String getCumValue() {
        return cumValue;
    }

    public String getTransactionNote() {
        return transactionNote;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Gives the ordered quantity; getCumQuantity gives the filled quantity. Both are doubles.
     */
    public double getQuantity() { return quantity; }

    public String getOrderType() {
        return orderType;
    }

    /**
     * Later conclude times sort first. Example: this 1500, other 1000 returns -1, so this comes
     * before the other. Equal conclude times return 0.
     */
    public int compareByConcludeTime(@NonNull Transaction transaction) {
        return Long.compare(transaction.getConcludeTime(), this.concludeTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes twenty-five values, storing forceOnlyRth as the int 1 or 0. A new field has to go at
     * the same position here and in the Parcel constructor, or each value after it is read into
     * the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(etype);
        dest.writeString(fundAccount);
        dest.writeString(symbol);
        dest.writeString(securityName);
        dest.writeString(orderSide);
        dest.writeString(orderId);
        dest.writeString(averagePrice);
        dest.writeString(averagePriceStr);
        dest.writeDouble(cumQuantity);
        dest.writeLong(concludeTime);
        dest.writeString(commissions);
        dest.writeLong(ctime);
        dest.writeString(tradeName);
        dest.writeLong(utime);
        dest.writeString(securityType);
        dest.writeString(cumValue);
        dest.writeInt(type);
        dest.writeString(transactionNote);
        dest.writeString(transactionTag);
        dest.writeString(note);
        dest.writeString(currency);
        dest.writeDouble(quantity);
        dest.writeString(timeInForce);
        dest.writeInt(forceOnlyRth ? 1 : 0);
        dest.writeString(orderType);
    }

    /**
     * Reads the values back in the writer's order, and forceOnlyRth is true only when the stored
     * int is 1. Parcel does not check types, so a read of the wrong kind garbles the fields after
     * it instead of failing at once.
     */
    protected Transaction(Parcel in) {
        etype = in.readString();
        fundAccount = in.readString();
        symbol = in.readString();
        securityName = in.readString();
        orderSide = in.readString();
        orderId = in.readString();
        averagePrice = in.readString();
        averagePriceStr = in.readString();
        cumQuantity = in.readDouble();
        concludeTime = in.readLong();
        commissions = in.readString();
        ctime = in.readLong();
        tradeName = in.readString();
        utime = in.readLong();
        securityType = in.readString();
        cumValue = in.readString();
        type = in.readInt();
        transactionNote = in.readString();
        transactionTag = in.readString();
        note = in.readString();
        currency = in.readString();
        quantity = in.readDouble();
        timeInForce = in.readString();
        forceOnlyRth = in.readInt() == 1;
        orderType = in.readString();
    }

    /**
     * Parcel uses this creator to rebuild single transactions and arrays of them.
     */
    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel in) {
            return new Transaction(in);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };
}
