/*
 * Holds one red-envelope bonus as Gson reads it from JSON, with @SerializedName mapping the
 * snake_case keys, and lets the same object move between screens as a Parcelable. Fields are set
 * only by Gson or by the parcel constructor, and there are no setters, so the rest of the app can
 * only read a Bonus.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A red-envelope bonus: its state, the number of parts, the total and the amounts got (in cents).
 */
public class Bonus implements Parcelable {

    @Expose
    private long id;
    @Expose
    private String state;
    @Expose
    private int num;
    @Expose
    @SerializedName("total_amount")
    private long totalAmount;
    @Expose
    @SerializedName("total_got_amount")
    private long totalGotAmount;
    @Expose
    @SerializedName("got_amount")
    private long gotAmount;

    /**
     * Gson can build the object through this constructor, leaving any missing key at 0 or null.
     */
    public Bonus() {
    }

    /**
     * Reads the six fields in the exact order writeToParcel writes them; adding or moving a field
     * in one method without the other shifts every later read onto the wrong value.
     */
    protected Bonus(Parcel in) {
        id = in.readLong();
        state = in.readString();
        num = in.readInt();
        totalAmount = in.readLong();
        totalGotAmount = in.readLong();
        gotAmount = in.readLong();
    }

    /** The bonus screen hands it to the result screen ("extra_bonus"). */
    public static final Creator<Bonus> CREATOR = new Creator<Bonus>() {
        @Override
        public Bonus createFromParcel(Parcel in) {
            return new Bonus(in);
        }

        @Override
        public Bonus[] newArray(int size) {
            return new Bonus[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(state);
        dest.writeInt(num);
        dest.writeLong(totalAmount);
        dest.writeLong(totalGotAmount);
        dest.writeLong(gotAmount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    public int getNum() {
        return num;
    }

    public long getTotalAmount() {
        return totalAmount;
    }

    public long getTotalGotAmount() {
        return totalGotAmount;
    }

    public long getGotAmount() {
        return gotAmount;
    }

}
