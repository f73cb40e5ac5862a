/*
 * Holds a stock's symbol, name, type and change as Gson reads them, and carries them between
 * screens as a Parcelable, writing and reading the four fields in the same order.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.Expose;

/**
 * The stock a status is about and its current change, shown in the status header.
 */
public class CurrentStockPrice implements Parcelable {

    @Expose
    private String symbol;
    @Expose
    private String name;
    @Expose
    private int type;
    /**
     * A boxed Double, so a missing change stays null instead of showing as 0.0.
     */
    @Expose
    private Double percentage;

    public CurrentStockPrice() {
    }

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public Double getPercentage() {
        return percentage;
    }

    protected CurrentStockPrice(Parcel in) {
        symbol = in.readString();
        name = in.readString();
        type = in.readInt();
        // readValue pairs with writeValue below, which stores a type tag before the number, so a
        // null percentage survives the trip as null rather than becoming 0.0.
        percentage = (Double) in.readValue(Double.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(symbol);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeValue(percentage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CurrentStockPrice> CREATOR = new Creator<CurrentStockPrice>() {
        @Override
        public CurrentStockPrice createFromParcel(Parcel in) {
            return new CurrentStockPrice(in);
        }

        @Override
        public CurrentStockPrice[] newArray(int size) {
            return new CurrentStockPrice[size];
        }
    };
}
