/*
 * Holds one lecturer record, parsed from JSON by Gson and parceled so it can travel inside Album.
 * Album's Parcel code rebuilds its lecturer list through Lecturer.CREATOR. The created and updated
 * times are plain longs, written and read without conversion.
 */
package com.sollenex.android.community.album.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Lecturer implements Parcelable{
    @Expose
    private long id;
    @Expose
    private long uid;
    /**
     * Unlike the other fields, description is package-private, so classes in this package can read
     * it directly.
     */
    @Expose
    String description;
    @Expose
    private int state;
    @Expose
    private long operator_id;
    @Expose
    private long created_at;
    @Expose
    private long updated_at;

    protected Lecturer(Parcel in) {
        // The reads go id, uid, description, state, operator_id, created_at, updated_at, and this
        // order must match writeToParcel.
        id = in.readLong();
        uid = in.readLong();
        description = in.readString();
        state = in.readInt();
        operator_id = in.readLong();
        created_at = in.readLong();
        updated_at = in.readLong();
    }

    public static final Creator<Lecturer> CREATOR = new Creator<Lecturer>() {
        @Override
        public Lecturer createFromParcel(Parcel in) {
            return new Lecturer(in);
        }

        @Override
        public Lecturer[] newArray(int size) {
            return new Lecturer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeLong(uid);
        parcel.writeString(description);
        parcel.writeInt(state);
        parcel.writeLong(operator_id);
        parcel.writeLong(created_at);
        parcel.writeLong(updated_at);
    }
}
