/*
 * Holds one fund notice (an id, title, date value, body text and attachment link) and moves it
 * across Android Parcels, writing and reading the five fields in one shared order.
 */
package com.sollenex.fund.commonlib.model.fund;

import android.os.Parcel;
import android.os.Parcelable;

public class FundNotice implements Parcelable {
    public String disc_id;
    public String disc_title;
    public long declare_date;
    public String disc_content;
    public String acce_url;
    public FundNotice() {
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.disc_id);
        dest.writeString(this.disc_title);
        // declare_date is a primitive long, so it is always written; a notice with no date travels
        // as 0 rather than null.
        dest.writeLong(this.declare_date);
        dest.writeString(this.disc_content);
        dest.writeString(this.acce_url);
    }
    /**
     * Reads must follow writeToParcel's order exactly, since Parcel fields carry no names;
     * swapping two string reads would silently swap their values.
     */
    protected FundNotice(Parcel in) {
        this.disc_id = in.readString();
        this.disc_title = in.readString();
        this.declare_date = in.readLong();
        this.disc_content = in.readString();
        this.acce_url = in.readString();
    }
    public static final Parcelable.Creator<FundNotice> CREATOR = new Parcelable.Creator<FundNotice>() {
        @Override
        public FundNotice createFromParcel(Parcel source) {
            return new FundNotice(source);
        }
        @Override
        public FundNotice[] newArray(int size) {
            return new FundNotice[size];
        }
    };
}
