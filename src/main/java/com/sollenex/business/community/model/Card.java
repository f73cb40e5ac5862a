package com.sollenex.business.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.sollenex.android.common.format.ParcelUtils;

public class Card implements Parcelable {
    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel parcel) {
            return new Card(parcel);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };
    @Expose
    public String type;
    @Expose
    public String param;
    @Expose
    public String data;
    /**
     * The follow state the client last set for the card's subject: 0 none yet (the card's own data
     * holds), 1 following, -1 not following. Not sent by the server.
     */
    public transient int clientFollow;

    public Card() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them: type, param, data. Adding or
     * moving a field means changing both places together.
     */
    private Card(Parcel parcel) {
        this.type = ParcelUtils.readString(parcel);
        this.param = ParcelUtils.readString(parcel);
        this.data = ParcelUtils.readString(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with the private constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelUtils.writeString(parcel, this.type);
        ParcelUtils.writeString(parcel, this.param);
        ParcelUtils.writeString(parcel, this.data);

    }
}
