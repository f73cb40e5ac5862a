/*
 * Models an offer with an amount, a count, a description, a due time, a state, a type and a title,
 * which Gson maps from JSON through @Expose and which is carried between components as a
 * Parcelable. The Parcel constructor reads the fields in the order writeToParcel writes them, so a
 * field added to one must go in at the same place in the other.
 */
package com.sollenex.business.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class Offer implements Parcelable {

    @Expose
    private long id;

    @Expose
    private int amount;

    @Expose
    private int count;

    @Expose
    private String desc;

    @Expose
    private Date dueTime;

    @Expose
    private String state;

    @Expose
    private String type;

    @Expose
    private String title;

    public Offer() {
    }

    public int getAmount() {
        return amount;
    }

    public String getDesc() {
        return desc;
    }

    public Date getDueTime() {
        return dueTime;
    }

    /** The offer's reward was handed out (state "DONE": nothing in the tree names the states). */
    public boolean isDone() {
        // Calling equals on the literal makes a null state give false instead of throwing.
        return "DONE".equals(state);
    }

    public Offer(Parcel in) {
        id = in.readLong();
        amount = in.readInt();
        count = in.readInt();
        desc = in.readString();
        // A null dueTime is written as 0, so it is read back as a Date at time 0 rather than as
        // null.
        dueTime = new Date(in.readLong());
        state = in.readString();
        type = in.readString();
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(amount);
        dest.writeInt(count);
        dest.writeString(desc);
        dest.writeLong(dueTime == null ? 0 : dueTime.getTime());
        dest.writeString(state);
        dest.writeString(type);
        dest.writeString(title);
    }

    public static Creator<Offer> CREATOR = new Creator<Offer>() {
        @Override
        public Offer createFromParcel(Parcel parcel) {
            // Delegates to readOffer, which calls the public Parcel constructor.
            return readOffer(parcel);
        }

        @Override
        public Offer[] newArray(int size) {
            return newOfferArray(size);
        }

        public Offer readOffer(Parcel parcel) {
            return new Offer(parcel);
        }

        public Offer[] newOfferArray(int size) {
            return new Offer[size];
        }
    };
}
