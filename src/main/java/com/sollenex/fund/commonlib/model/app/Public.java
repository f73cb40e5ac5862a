/*
 * Contact holder with a single tel field, filled by Gson and carried through a Parcel via
 * writeValue and readValue, which keep a null tel as null.
 */
package com.sollenex.fund.commonlib.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Public implements Parcelable {

    @Expose
    @SerializedName("tel")
    public String tel;

    protected Public(Parcel in) {
        tel = (String) in.readValue(String.class.getClassLoader());
    }

    public Public() {

    }

    public static final Creator<Public> CREATOR = new Creator<Public>() {
        @Override
        public Public createFromParcel(Parcel in) {
            return new Public(in);
        }

        @Override
        public Public[] newArray(int size) {
            return new Public[size];
        }
    };

    /**
     * Must stay the mirror of Public(Parcel): a new field has to be written here and read there at
     * the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(tel);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
