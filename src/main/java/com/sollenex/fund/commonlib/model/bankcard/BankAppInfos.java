/*
 * Wraps a list of Scheme entries and a tip string, filled from JSON through the Gson names and
 * passed between Android components as a Parcelable. The parcel constructor and writeToParcel must
 * handle schemes then tip in the same order, because a Parcel carries values without names.
 */
package com.sollenex.fund.commonlib.model.bankcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.fund.commonlib.model.Scheme;

import java.util.ArrayList;
import java.util.List;

public class BankAppInfos implements Parcelable {

    @Expose
    @SerializedName("bank_app_infos")
    public List<Scheme> schemes;

    @Expose
    @SerializedName("tip")
    public String tip;


    protected BankAppInfos(Parcel in) {
        // read in the same order as writeToParcel writes
        schemes = new ArrayList<>();
        // If writeList was given a null schemes list it writes a length of -1, and readList then
        // adds nothing, so a null list comes back as an empty list. Each element travels through
        // writeValue, so Scheme must be a type that Parcel can write by value.
        in.readList(schemes, Scheme.class.getClassLoader());
        tip = in.readString();
    }


    public BankAppInfos() {

    }

    public static final Creator<BankAppInfos> CREATOR = new Creator<BankAppInfos>() {
        @Override
        public BankAppInfos createFromParcel(Parcel in) {
            return new BankAppInfos(in);
        }

        @Override
        public BankAppInfos[] newArray(int size) {
            return new BankAppInfos[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(schemes);
        parcel.writeString(tip);
    }
}
