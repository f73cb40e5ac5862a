/*
 * Wraps a Private and a Public contact object, mapped by Gson from the JSON keys "private" and
 * "public", and makes the pair Parcelable.
 */
package com.sollenex.fund.commonlib.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Contacts implements Parcelable {

    /**
     * The underscores are needed because private and public are Java keywords; SerializedName
     * keeps the JSON keys unchanged.
     */
    @SerializedName("private")
    @Expose
    public Private _private;
    @SerializedName("public")
    @Expose
    public Public _public;

    /**
     * Reads _private then _public, matching writeToParcel; readValue uses each class's loader to
     * rebuild the nested Parcelable, and a null written by writeValue comes back as null.
     */
    protected Contacts(Parcel in) {
        _private = (Private) in.readValue(Private.class.getClassLoader());
        _public = (Public) in.readValue(Public.class.getClassLoader());
    }

    public Contacts() {

    }

    public static final Creator<Contacts> CREATOR = new Creator<Contacts>() {
        @Override
        public Contacts createFromParcel(Parcel in) {
            return new Contacts(in);
        }

        @Override
        public Contacts[] newArray(int size) {
            return new Contacts[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(_private);
        dest.writeValue(_public);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
