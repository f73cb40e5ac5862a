/*
 * Pairs an integer category with a name as one fund tag and lets it cross an Android Parcel;
 * FundDes keeps a list of these and rebuilds it through CREATOR.
 */
package com.sollenex.fund.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FundTag implements Parcelable {
    public int category;
    public String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int is written first and the string second, and the Parcel constructor reads them in
        // that same order.
        dest.writeInt(this.category);
        dest.writeString(this.name);
    }

    public FundTag() {
    }

    protected FundTag(Parcel in) {
        this.category = in.readInt();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<FundTag> CREATOR = new Parcelable.Creator<FundTag>() {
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
