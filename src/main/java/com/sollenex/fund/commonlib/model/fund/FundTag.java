/*
 * Holds a tag's integer category and name and round-trips them through an Android Parcel, int
 * first then string.
 */
package com.sollenex.fund.commonlib.model.fund;

import android.os.Parcel;
import android.os.Parcelable;

public class FundTag implements Parcelable {
    public int category;
    public String name;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.category);
        dest.writeString(this.name);
    }

    public FundTag() {
    }

    /**
     * The read order, int then string, has to match writeToParcel; with the two swapped the int
     * read would consume part of the string's encoding.
     */
    protected FundTag(Parcel in) {
        this.category = in.readInt();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FundTag> CREATOR = new Creator<FundTag>() {
        @Override
        public FundTag createFromParcel(Parcel source) {
            return new FundTag(source);
        }

        @Override
        public FundTag[] newArray(int size) {
            return new FundTag[size];
        }
    };
}
