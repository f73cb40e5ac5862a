/*
 * Holds the asked user's id and name and the offered amount; setters or Gson fill them, and the
 * object is carried between screens as a Parcelable.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A paid question being written: the user asked and the amount offered (in yuan).
 */
public class PaidAskData implements Parcelable {

    @Expose
    @SerializedName("user_id")
    private long userId;
    @Expose
    @SerializedName("user_name")
    private String userName;
    /**
     * A double holds fractions of a yuan as binary floating point, so a value such as 9.9 is
     * stored approximately; writeDouble and readDouble pass it through unchanged.
     */
    @Expose
    private double amount;

    /**
     * Lets Gson and callers create an empty ask and fill it through the setters.
     */
    public PaidAskData() {
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * Reads the long, the string and the double in exactly the order writeToParcel writes them;
     * changing one order without the other misreads every later field.
     */
    protected PaidAskData(Parcel in) {
        userId = in.readLong();
        userName = in.readString();
        amount = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(userName);
        dest.writeDouble(amount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds each object through the protected Parcel constructor.
     */
    public static final Creator<PaidAskData> CREATOR = new Creator<PaidAskData>() {
        @Override
        public PaidAskData createFromParcel(Parcel in) {
            return new PaidAskData(in);
        }

        @Override
        public PaidAskData[] newArray(int size) {
            return new PaidAskData[size];
        }
    };
}
