/*
 * Carries a check result parsed by Gson from the keys status, force_check and msg, and passes it
 * through a Parcel. writeValue and readValue tag each value with its type, so a null Boolean or
 * String survives the round trip.
 */
package com.sollenex.fund.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckUserInfo implements Parcelable {

    /**
     * Boxed rather than primitive, so a key missing from the JSON leaves null, which is distinct
     * from false.
     */
    @SerializedName("status")
    @Expose
    public Boolean status;

    @SerializedName("force_check")
    @Expose
    public Boolean forceCheck;

    @SerializedName("msg")
    @Expose
    public String msg;

    /**
     * Must read in writeToParcel's order: status, forceCheck, msg. Swapping the two Boolean reads
     * would silently swap their values.
     */
    protected CheckUserInfo(Parcel in) {
        status = (Boolean) in.readValue(Boolean.class.getClassLoader());
        forceCheck = (Boolean) in.readValue(Boolean.class.getClassLoader());
        msg = (String) in.readValue(String.class.getClassLoader());
    }

    public CheckUserInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(status);
        dest.writeValue(forceCheck);
        dest.writeValue(msg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CheckUserInfo> CREATOR = new Creator<CheckUserInfo>() {
        @Override
        public CheckUserInfo createFromParcel(Parcel in) {
            return new CheckUserInfo(in);
        }

        @Override
        public CheckUserInfo[] newArray(int size) {
            return new CheckUserInfo[size];
        }
    };
}
