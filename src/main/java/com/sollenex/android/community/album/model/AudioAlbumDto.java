/*
 * Holds an album record with much the same fields as Album, but with its created, published and
 * updated times as Date objects. Gson parses it from JSON, and a Parcel carries it between
 * components. It has no getters and no public constructor, so its fields are filled by Gson or
 * rebuilt from a Parcel through CREATOR. Each Date goes into the Parcel as a long and comes back
 * through readDate.
 */
package com.sollenex.android.community.album.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class AudioAlbumDto implements Parcelable {
    @Expose
    private long id;
    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private String tag;
    @Expose
    private String cover_pic;
    @Expose
    private String icon_pic;
    @Expose
    private String update_strategy;
    @Expose
    private String homepage_title;
    @Expose
    private String lecturer_uids;
    @Expose
    private int weight;
    @Expose
    private int lecturer_index;
    @Expose
    private String detail;
    @Expose
    private int state;
    @Expose
    private long operator_id;
    @Expose
    private Date created_at;
    @Expose
    private Date published_at;
    @Expose
    private Date updated_at;


    protected AudioAlbumDto(Parcel in) {
        // Reads must follow writeToParcel step for step, because a Parcel holds its values in
        // sequence with no names.
        id = in.readLong();
        title = in.readString();
        description = in.readString();
        tag = in.readString();
        cover_pic = in.readString();
        icon_pic = in.readString();
        update_strategy = in.readString();
        homepage_title = in.readString();
        lecturer_uids = in.readString();
        weight = in.readInt();
        lecturer_index = in.readInt();
        detail = in.readString();
        state = in.readInt();
        operator_id = in.readLong();
        // Dates travel as epoch milliseconds, -1 for a missing date. Each read builds a new
        // Date, so the copy never shares a Date with the original.
        created_at = readDate(in.readLong());
        published_at = readDate(in.readLong());
        updated_at = readDate(in.readLong());
    }

    /**
     * Turns a stored long back into a Date, with -1 giving null. Any other value, such as 0, gives
     * a Date that many milliseconds after the epoch.
     */
    private static Date readDate(long time) {
        return time == -1 ? null : new Date(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // The write order matches the Parcel constructor, so changing only one side misreads every
        // later field.
        parcel.writeLong(id);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(tag);
        parcel.writeString(cover_pic);
        parcel.writeString(icon_pic);
        parcel.writeString(update_strategy);
        parcel.writeString(homepage_title);
        parcel.writeString(lecturer_uids);
        parcel.writeInt(weight);
        parcel.writeInt(lecturer_index);
        parcel.writeString(detail);
        parcel.writeInt(state);
        parcel.writeLong(operator_id);
        // Any of the three dates may be null; a null one is written as -1.
        parcel.writeLong(created_at != null ? created_at.getTime() : -1L);
        parcel.writeLong(published_at != null ? published_at.getTime() : -1L);
        parcel.writeLong(updated_at != null ? updated_at.getTime() : -1L);

    }

    /**
     * Android uses this to rebuild an AudioAlbumDto, or to size arrays of them, when reading from
     * a Parcel.
     */
    public static final Creator<AudioAlbumDto> CREATOR = new Creator<AudioAlbumDto>() {
        @Override
        public AudioAlbumDto createFromParcel(Parcel in) {
            return new AudioAlbumDto(in);
        }

        @Override
        public AudioAlbumDto[] newArray(int size) {
            return new AudioAlbumDto[size];
        }
    };
}
