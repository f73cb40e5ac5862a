/*
 * Carries a paid mention's state, two float sums (amount and payment) and a user id, which Gson
 * binds from JSON through @Expose and which is moved between components as a Parcelable. setState
 * is the only setter. The protected Parcel constructor mirrors writeToParcel field for field and
 * in the same order.
 */
package com.sollenex.business.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class PaidMention implements Parcelable {

    @Expose
    private String state;

    @Expose
    private float amount;

    @Expose
    private float payment;

    @Expose
    private long userId;


    public PaidMention() {

    }

    /** The question's state: "UNANSWERED" until the asked user answers. */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /** The offered amount, in hundredths. */
    public float getAmount() {
        return amount;
    }

    /** The user the question is put to. */
    public float getPayment() {
        // Returns the float payment field, which is stored and parceled right after amount; the
        // user id is held only in userId.
        return payment;
    }

    public long getUserId() {
        return userId;
    }

    protected PaidMention(Parcel in) {
        state = in.readString();
        // amount and payment are both floats, so readFloat and writeFloat must stay paired;
        // reading either at a different width would shift where userId is read from.
        amount = in.readFloat();
        payment = in.readFloat();
        userId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(state);
        dest.writeFloat(amount);
        dest.writeFloat(payment);
        dest.writeLong(userId);
    }

    public static final Creator<PaidMention> CREATOR = new Creator<PaidMention>() {
        @Override
        public PaidMention createFromParcel(Parcel source) {
            return readPaidMention(source);
        }

        @Override
        public PaidMention[] newArray(int size) {
            return newPaidMentionArray(size);
        }

        public PaidMention readPaidMention(Parcel source) {
            return new PaidMention(source);
        }

        public PaidMention[] newPaidMentionArray(int size) {
            return new PaidMention[size];
        }
    };
}
