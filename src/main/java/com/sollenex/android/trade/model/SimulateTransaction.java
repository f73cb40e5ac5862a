/*
 * A record of a simulated account, read from JSON by Gson using the field names and passed between
 * Android components as a Parcelable. The parcel constructor and writeToParcel walk the same
 * nineteen fields in the same order, so adding or moving a field means changing both together, or
 * every later field is read from the wrong slot. sectionDate is transient, so Gson neither reads
 * nor writes it, yet it is parcelled, which lets a date header built by the one-argument
 * constructor survive being passed through a Parcel.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A record of a simulated account: a buy or sell (type 1, 2), a dividend (除权除息) or a share
 * split/join (type 8 split). The unit* fields are per 10 shares. A transaction made with
 * {@link #SimulateTransaction(String)} is only a date header of a list.
 */
public class SimulateTransaction implements Parcelable {
    private long tid;
    private String symbol;
    private String stockName;
    private int type;
    private String typeName;
    private double price;
    private double shares;
    private double amount;
    private long time;
    private String desc;
    private String comment;
    private double commission;
    /**
     * The JSON key is "commissionRat", the same key SimulationOrderParamsObj sends for a
     * commission given as a rate, so the Java name differs from the name on the wire.
     */
    @SerializedName("commissionRat")
    private double commissionRate;
    private double tax;
    private double taxRate;
    private double unitIncreaseShares;
    private double unitShares;
    private double unitDividend;
    /**
     * Set only by the header constructor; on a record made by Gson or the no-argument constructor
     * it stays null, so a null value marks an ordinary record and a non-null value a header row.
     */
    private transient String sectionDate;

    public SimulateTransaction() {
    }

    /**
     * Builds a header row: every field other than sectionDate keeps its default of 0, 0.0 or null.
     */
    public SimulateTransaction(String sectionDate) {
        this.sectionDate = sectionDate;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel carries no field
     * names, so that order is the only link between the two.
     */
    protected SimulateTransaction(Parcel in) {
        tid = in.readLong();
        symbol = in.readString();
        stockName = in.readString();
        type = in.readInt();
        typeName = in.readString();
        price = in.readDouble();
        shares = in.readDouble();
        amount = in.readDouble();
        time = in.readLong();
        desc = in.readString();
        comment = in.readString();
        commission = in.readDouble();
        commissionRate = in.readDouble();
        tax = in.readDouble();
        taxRate = in.readDouble();
        unitIncreaseShares = in.readDouble();
        unitShares = in.readDouble();
        unitDividend = in.readDouble();
        sectionDate = in.readString();
    }

    public long getTid() {
        return tid;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getStockName() {
        return stockName;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public double getPrice() {
        return price;
    }

    public double getShares() {
        return shares;
    }

    public double getAmount() {
        return amount;
    }

    public long getTime() {
        return time;
    }

    public String getDesc() {
        return desc;
    }

    public String getComment() {
        return comment;
    }

    public double getCommission() {
        return commission;
    }

    public double getCommissionRate() {
        return commissionRate;
    }

    public double getTax() {
        return tax;
    }

    public double getTaxRate() {
        return taxRate;
    }

    public double getUnitIncreaseShares() {
        return unitIncreaseShares;
    }

    public double getUnitShares() {
        return unitShares;
    }

    public double getUnitDividend() {
        return unitDividend;
    }

    public String getSectionDate() {
        return sectionDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null here; writeString records the null and readString returns it, so
        // missing names, descriptions and comments round-trip unchanged.
        dest.writeLong(tid);
        dest.writeString(symbol);
        dest.writeString(stockName);
        dest.writeInt(type);
        dest.writeString(typeName);
        dest.writeDouble(price);
        dest.writeDouble(shares);
        dest.writeDouble(amount);
        dest.writeLong(time);
        dest.writeString(desc);
        dest.writeString(comment);
        dest.writeDouble(commission);
        dest.writeDouble(commissionRate);
        dest.writeDouble(tax);
        dest.writeDouble(taxRate);
        dest.writeDouble(unitIncreaseShares);
        dest.writeDouble(unitShares);
        dest.writeDouble(unitDividend);
        dest.writeString(sectionDate);
    }

    public static final Creator<SimulateTransaction> CREATOR = new Creator<SimulateTransaction>() {
        @Override
        public SimulateTransaction createFromParcel(Parcel in) {
            return new SimulateTransaction(in);
        }

        @Override
        public SimulateTransaction[] newArray(int size) {
            return new SimulateTransaction[size];
        }
    };
}
