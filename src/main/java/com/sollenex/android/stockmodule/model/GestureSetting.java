/*
 * Gesture preference record that Gson can map and Android can parcel: an int value code and a long
 * updateTime. The Parcel constructor and writeToParcel move the two fields in the same order, and
 * CREATOR rebuilds instances through that constructor.
 */
package com.sollenex.android.stockmodule.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class GestureSetting implements Parcelable {
    /**
     * Codes meant for value; value is a plain int, and nothing in this class limits it to these
     * two.
     */
    public static final int GESTURE_GROUP = 1;
    public static final int GESTURE_INDEX = 2;

    //(1，分组左右滑动切换行情 2，大盘指数左右滑动切换大盘指数)
    @Expose
    private int value;
    @Expose
    private long updateTime;

    public GestureSetting() {
    }

    protected GestureSetting(Parcel in) {
        // Reads the int before the long, the order writeToParcel writes them; reversing one side
        // misreads both.
        this.value = in.readInt();
        this.updateTime = in.readLong();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.value);
        dest.writeLong(this.updateTime);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public static final Parcelable.Creator<GestureSetting> CREATOR = new Parcelable.Creator<GestureSetting>() {
        public GestureSetting createFromParcel(Parcel source) {
            return new GestureSetting(source);
        }

        public GestureSetting[] newArray(int size) {
            return new GestureSetting[size];
        }
    };
}
