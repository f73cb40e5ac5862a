/*
 * Holds one trade with getters and setters and is Parcelable through ParcelFields. ParcelFields
 * writes its fourteen fields in name order and reads them back into a new Transaction built by the
 * default constructor.
 */
package com.sollenex.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.Date;

/**
 * One trade of a stock in the user's records.
 */
public class Transaction implements SnowBallType, Parcelable {
    private long id;
    private String symbol;
    /**
     * The kind of trade, as a bare int; no constants or checks here limit its values.
     */
    private int type;
    /**
     * date and createAt are two separate Dates. Both are Serializable, so writeValue stores each
     * one as a serialized object, and either may be null in the parcel.
     */
    private Date date;
    /**
     * An int, unlike the double share count of TakingPosition, so fractional shares do not fit
     * here.
     */
    private int shares;
    private double price;
    /**
     * A String of text, not a Comment object.
     */
    private String comment;
    private Date createAt;
    /**
     * The amounts and their rates are stored side by side and set separately. Nothing here derives
     * commission from commissionRat or tax from taxRate.
     */
    private double commission;
    private double commissionRat;
    private double tax;
    private double taxRate;
    private double unitShares;
    private double unitDividend;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }

    public double getCommission() {
        return commission;
    }

    public void setCommission(double commission) {
        this.commission = commission;
    }

    public double getCommissionRat() {
        return commissionRat;
    }

    public void setCommissionRat(double commissionRat) {
        this.commissionRat = commissionRat;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public double getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(double taxRate) {
        this.taxRate = taxRate;
    }

    public double getUnitShares() {
        return unitShares;
    }

    public void setUnitShares(double unitShares) {
        this.unitShares = unitShares;
    }

    public double getUnitDividend() {
        return unitDividend;
    }

    public void setUnitDividend(double unitDividend) {
        this.unitDividend = unitDividend;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is not used.
        ParcelFields.write(this, dest);
    }

    /**
     * Android finds this static field by name when reading a Transaction from a parcel.
     */
    public static final Parcelable.Creator<Transaction> CREATOR = new Parcelable.Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel source) {
            return ParcelFields.read(Transaction.class, source);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };
}
