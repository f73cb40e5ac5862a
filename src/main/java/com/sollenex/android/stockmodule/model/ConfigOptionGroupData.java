/*
 * Wraps a single long time value so it can travel in a Parcel between Android components.
 */
package com.sollenex.android.stockmodule.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfigOptionGroupData implements Parcelable {
    public long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public ConfigOptionGroupData() {}

    public static final Creator<ConfigOptionGroupData> CREATOR = new Creator<ConfigOptionGroupData>() {
        @Override
        public ConfigOptionGroupData createFromParcel(Parcel in) {
            return new ConfigOptionGroupData(in);
        }

        @Override
        public ConfigOptionGroupData[] newArray(int size) {
            return new ConfigOptionGroupData[size];
        }
    };

    protected ConfigOptionGroupData(Parcel in) {
        // Reads the one long written by writeToParcel; any added field must be written and read in
        // the same order in both places, or later values shift.
        time = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
    }
}
