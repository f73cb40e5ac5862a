/*
 * Holds one feedback-menu choice that Gson fills from the exposed fields, with
 * individual_recommend mapped to the flag, or that code builds from id, name and type. It travels
 * between Android components as a Parcelable: writeToParcel and the protected Parcel constructor
 * handle the four fields in one shared order, and CREATOR ties them together.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.SerializedName;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.Expose;

/**
 * A choice of the timeline feedback menu (not interested, report reasons ...): the id sent with the
 * report, its name, its kind (type 2 opens the report reasons) and whether it turns off the
 * individual recommendation.
 */
public class TimelineFeedback implements Parcelable {

    @Expose
    private long id;
    @Expose
    private String name;
    @Expose
    private int type;
    @Expose
    @SerializedName("individual_recommend")
    private boolean individualRecommend;

    public TimelineFeedback() {
    }

    /**
     * Leaves individualRecommend false, the same value Gson leaves when the key is missing.
     */
    public TimelineFeedback(long id, String name, int type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getIndividualRecommend() {
        return individualRecommend;
    }

    public void setIndividualRecommend(boolean individualRecommend) {
        this.individualRecommend = individualRecommend;
    }

    /**
     * Reads id, name, type and the flag in writeToParcel's order, where a nonzero byte means true.
     * A field added on one side only would shift every later read.
     */
    protected TimelineFeedback(Parcel in) {
        id = in.readLong();
        name = in.readString();
        type = in.readInt();
        individualRecommend = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeByte(individualRecommend ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild entries from a Parcel, for example an intent extra.
     */
    public static final Creator<TimelineFeedback> CREATOR = new Creator<TimelineFeedback>() {
        @Override
        public TimelineFeedback createFromParcel(Parcel in) {
            return new TimelineFeedback(in);
        }

        @Override
        public TimelineFeedback[] newArray(int size) {
            return new TimelineFeedback[size];
        }
    };
}
