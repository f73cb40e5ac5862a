/*
 * Holds five strings read from the JSON keys before_night, middle_night, middle, after and before,
 * and carries them as a Parcelable. The Parcel constructor reads the strings in the same order
 * writeToParcel writes them, so the two must keep that order.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LikeIcon implements Parcelable {

    @Expose
    @SerializedName("before_night")
    private String beforeNight;

    @Expose
    @SerializedName("middle_night")
    private String middleNight;

    @Expose
    private String middle;

    @Expose
    private String after;

    @Expose
    private String before;

    public String getBeforeNight() {
        return beforeNight;
    }

    public void setBeforeNight(String beforeNight) {
        this.beforeNight = beforeNight;
    }

    public String getMiddleNight() {
        return middleNight;
    }

    public void setMiddleNight(String middleNight) {
        this.middleNight = middleNight;
    }

    public String getMiddle() {
        return middle;
    }

    public void setMiddle(String middle) {
        this.middle = middle;
    }

    public String getAfter() {
        return after;
    }

    public void setAfter(String after) {
        this.after = after;
    }

    public String getBefore() {
        return before;
    }

    public void setBefore(String before) {
        this.before = before;
    }

    /**
     * Reads beforeNight, middleNight, middle, after and before in turn; a null written by
     * writeString comes back as null.
     */
    protected LikeIcon(Parcel in) {
        beforeNight = in.readString();
        middleNight = in.readString();
        middle = in.readString();
        after = in.readString();
        before = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(beforeNight);
        dest.writeString(middleNight);
        dest.writeString(middle);
        dest.writeString(after);
        dest.writeString(before);
    }

    @Override
    public int describeContents() {
        // Zero because only strings are written.
        return 0;
    }

    /**
     * Android uses this static CREATOR to rebuild LikeIcon instances, including the one LikeConfig
     * reads with readParcelable.
     */
    public static final Creator<LikeIcon> CREATOR = new Creator<LikeIcon>() {
        @Override
        public LikeIcon createFromParcel(Parcel in) {
            return new LikeIcon(in);
        }

        @Override
        public LikeIcon[] newArray(int size) {
            return new LikeIcon[size];
        }
    };
}
