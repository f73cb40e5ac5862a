/*
 * Holds one watch-list fund row with its latest net value, an estimated value and the dates of
 * both, and moves between Android components as a Parcelable.
 */
package com.sollenex.fund.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SelfSelectFundItem implements Parcelable {
    public String code;
    public String name;
    public String exchange;
    public boolean holdFlag;
    /**
     * The boxed values start at NaN so an item with no data shows no number rather than zero;
     * percentage is a primitive and starts at 0.
     */
    public Double nav = Double.NaN;
    public Double estNav = Double.NaN;
    public double percentage;
    public Double estPercentage = Double.NaN;
    public long navDate;
    public long estNavDate;

    /**
     * Reads in the order nav, percentage, navDate, estNav, estNavDate, estPercentage. That differs
     * from the field order but matches writeToParcel, and the two must change together.
     */
    protected SelfSelectFundItem(Parcel in) {
        code = in.readString();
        name = in.readString();
        exchange = in.readString();
        // A byte of 0 means false and any other value means true.
        holdFlag = in.readByte() != 0;
        nav = in.readDouble();
        percentage = in.readDouble();
        navDate = in.readLong();
        estNav = in.readDouble();
        estNavDate = in.readLong();
        estPercentage = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(exchange);
        dest.writeByte((byte) (holdFlag ? 1 : 0));
        dest.writeDouble(nav);
        dest.writeDouble(percentage);
        dest.writeLong(navDate);
        dest.writeDouble(estNav);
        dest.writeLong(estNavDate);
        dest.writeDouble(estPercentage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SelfSelectFundItem> CREATOR = new Creator<SelfSelectFundItem>() {
        @Override
        public SelfSelectFundItem createFromParcel(Parcel in) {
            return new SelfSelectFundItem(in);
        }

        @Override
        public SelfSelectFundItem[] newArray(int size) {
            return new SelfSelectFundItem[size];
        }
    };
}
