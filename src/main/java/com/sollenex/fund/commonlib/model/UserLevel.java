/*
 * Holds a user's level number, title, several image strings and two string arrays, and implements
 * Parcelable so an instance can be written into a Parcel and rebuilt from it. writeToParcel and
 * the Parcel constructor must handle the fields in exactly the same order.
 */
package com.sollenex.fund.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserLevel implements Parcelable {
    public int level;
    public String levelTitle;
    public String levelTinyImage;
    public String levelTinyCycleImage;
    public String levelImage;
    public String[] levelImages;
    public String[] levelDesc;

    /**
     * Writes level first, then the four strings, then the two arrays; changing the order or adding
     * a field here without mirroring it in UserLevel(Parcel) shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.level);
        dest.writeString(this.levelTitle);
        dest.writeString(this.levelTinyImage);
        dest.writeString(this.levelTinyCycleImage);
        dest.writeString(this.levelImage);
        dest.writeStringArray(this.levelImages);
        dest.writeStringArray(this.levelDesc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public UserLevel() {
    }

    /**
     * createStringArray returns null when writeStringArray was given null, so levelImages and
     * levelDesc can be null after unparceling.
     */
    protected UserLevel(Parcel in) {
        this.level = in.readInt();
        this.levelTitle = in.readString();
        this.levelTinyImage = in.readString();
        this.levelTinyCycleImage = in.readString();
        this.levelImage = in.readString();
        this.levelImages = in.createStringArray();
        this.levelDesc = in.createStringArray();
    }

    public static final Creator<UserLevel> CREATOR = new Creator<UserLevel>() {
        @Override
        public UserLevel createFromParcel(Parcel source) {
            return new UserLevel(source);
        }

        @Override
        public UserLevel[] newArray(int size) {
            return new UserLevel[size];
        }
    };
}
