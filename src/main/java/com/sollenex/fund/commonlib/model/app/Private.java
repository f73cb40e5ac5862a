/*
 * Contact details with tel and email, filled by Gson from those keys and carried through a Parcel.
 */
package com.sollenex.fund.commonlib.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Private implements Parcelable {

    @Expose
    @SerializedName("tel")
    public String tel;
    @Expose
    @SerializedName("email")
    public String email;

    /**
     * Reads tel then email, the order writeToParcel writes them; writeValue tags each value with
     * its type, so a null tel or email survives the round trip as null.
     */
    protected Private(Parcel in) {
        tel = (String) in.readValue(String.class.getClassLoader());
        email = (String) in.readValue(String.class.getClassLoader());
    }

    public Private() {

    }

    public static final Creator<Private> CREATOR = new Creator<Private>() {
        @Override
        public Private createFromParcel(Parcel in) {
            return new Private(in);
        }

        @Override
        public Private[] newArray(int size) {
            return new Private[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(tel);
        dest.writeValue(email);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
