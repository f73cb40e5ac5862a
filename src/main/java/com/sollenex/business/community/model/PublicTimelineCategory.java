/*
 * Describes a public timeline category by number, column and type, plus sinceId and maxId bounds.
 * Gson fills it through @Expose or a caller builds it from the three identifying values, and it is
 * carried between components as a Parcelable. Only category and column have getters here, so type,
 * sinceId and maxId travel only through JSON and the parcel.
 */
package com.sollenex.business.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class PublicTimelineCategory implements Parcelable {

    @Expose
    private int category;

    @Expose
    private String column;

    @Expose
    private String type;

    @Expose
    private long sinceId;

    @Expose
    private long maxId;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(category);
        dest.writeString(column);
        dest.writeString(type);
        dest.writeLong(sinceId);
        dest.writeLong(maxId);
    }

    public PublicTimelineCategory() {
    }

    /**
     * This constructor leaves sinceId and maxId at 0.
     */
    public PublicTimelineCategory(int category, String column, String type) {
        this.category = category;
        this.column = column;
        this.type = type;
    }

    public int getCategory() {
        return category;
    }

    public String getColumn() {
        return column;
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them: int, string, string, long,
     * long. Any change to one side must be made in the other.
     */
    protected PublicTimelineCategory(Parcel in) {
        category = in.readInt();
        column = in.readString();
        type = in.readString();
        sinceId = in.readLong();
        maxId = in.readLong();
    }

    public static final Parcelable.Creator<PublicTimelineCategory> CREATOR = new Parcelable.Creator<PublicTimelineCategory>() {
        @Override
        public PublicTimelineCategory createFromParcel(Parcel in) {
            return readPublicTimelineCategory(in);
        }

        @Override
        public PublicTimelineCategory[] newArray(int size) {
            return newPublicTimelineCategoryArray(size);
        }

        public PublicTimelineCategory readPublicTimelineCategory(Parcel in) {
            return new PublicTimelineCategory(in);
        }

        public PublicTimelineCategory[] newPublicTimelineCategoryArray(int size) {
            return new PublicTimelineCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
