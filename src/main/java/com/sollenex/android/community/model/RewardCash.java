/*
 * Holds one reward record as parsed by Gson and moves it between Android components as a
 * Parcelable. The parcel constructor reads the same six fields in the same order that
 * writeToParcel writes them. The verified flags travel as a typed list of UserVerifiedType.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A reward given to a status: who gave it, the amount (in cents) and the giver's verified flags.
 */
public class RewardCash implements Parcelable {

    @Expose
    @SerializedName("user_id")
    private long userId;
    @Expose
    private String name;
    @Expose
    @SerializedName("large_image_url")
    private String largeImageUrl;
    @Expose
    private String description;
    @Expose
    private long amount;
    /**
     * Null when the JSON lacks verified_flags, and the parcel keeps that null.
     */
    @Expose
    @SerializedName("verified_flags")
    private ArrayList<UserVerifiedType> verifiedFlags;

    public RewardCash() {
    }

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    public String getDescription() {
        return description;
    }

    public long getAmount() {
        return amount;
    }

    public ArrayList<UserVerifiedType> getVerifiedFlags() {
        return verifiedFlags;
    }

    protected RewardCash(Parcel in) {
        userId = in.readLong();
        name = in.readString();
        largeImageUrl = in.readString();
        description = in.readString();
        amount = in.readLong();
        // Rebuilds each flag with UserVerifiedType.CREATOR. A list that was written as null comes
        // back null.
        verifiedFlags = in.createTypedArrayList(UserVerifiedType.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(name);
        dest.writeString(largeImageUrl);
        dest.writeString(description);
        dest.writeLong(amount);
        // writeTypedList writes a count and then each flag, or -1 for a null list. This write sits
        // at the same position as the read in the parcel constructor, and the two must move
        // together.
        dest.writeTypedList(verifiedFlags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR when it rebuilds a RewardCash from a parcel.
     */
    public static final Creator<RewardCash> CREATOR = new Creator<RewardCash>() {
        @Override
        public RewardCash createFromParcel(Parcel in) {
            return new RewardCash(in);
        }

        @Override
        public RewardCash[] newArray(int size) {
            return new RewardCash[size];
        }
    };
}
