/*
 * Carries one recommended stock from a JSON response into the app and between Android components.
 * Gson fills the fields, with stock_id, recommend_reason and has_exist mapped to Java names by
 * @SerializedName. The Parcelable part copies all eleven fields into a Parcel and back in one
 * fixed order. hasExist is the only field with a setter, so it alone can change after parsing.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A recommended stock: quote values, its icon, the recommendation reason and whether the user follows it.
 */
public class RecommendStock implements Parcelable {

    /**
     * A long, so an absent stock_id key reads as 0 rather than null.
     */
    @Expose
    @SerializedName("stock_id")
    private long stockId;
    @Expose
    private String symbol;
    @Expose
    private String code;
    @Expose
    private String name;
    @Expose
    private int type;
    @Expose
    private double current;
    @Expose
    private double change;
    @Expose
    private double percentage;
    @Expose
    private String icon;
    @Expose
    @SerializedName("recommend_reason")
    private String recommendReason;
    @Expose
    @SerializedName("has_exist")
    private boolean hasExist;

    public RecommendStock() {
    }

    public long getStockId() {
        return stockId;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public double getCurrent() {
        return current;
    }

    public double getChange() {
        return change;
    }

    public double getPercentage() {
        return percentage;
    }

    public String getIcon() {
        return icon;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    public boolean isHasExist() {
        return hasExist;
    }

    /**
     * Lets callers flip the follow flag on an item that has already been parsed; writeToParcel
     * then sends the new value on.
     */
    public void setHasExist(boolean hasExist) {
        this.hasExist = hasExist;
    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added or moved on only one side
     * would make every later read take another field's bytes.
     */
    protected RecommendStock(Parcel in) {
        stockId = in.readLong();
        symbol = in.readString();
        code = in.readString();
        name = in.readString();
        type = in.readInt();
        current = in.readDouble();
        change = in.readDouble();
        percentage = in.readDouble();
        icon = in.readString();
        recommendReason = in.readString();
        // A byte of 1 means true and 0 means false, matching writeToParcel.
        hasExist = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(stockId);
        dest.writeString(symbol);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeDouble(current);
        dest.writeDouble(change);
        dest.writeDouble(percentage);
        dest.writeString(icon);
        dest.writeString(recommendReason);
        dest.writeByte(hasExist ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        // 0 says the flattened form holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild items, for example inside
     * a typed list of RecommendStock.
     */
    public static final Creator<RecommendStock> CREATOR = new Creator<RecommendStock>() {
        @Override
        public RecommendStock createFromParcel(Parcel in) {
            return new RecommendStock(in);
        }

        @Override
        public RecommendStock[] newArray(int size) {
            return new RecommendStock[size];
        }
    };
}
