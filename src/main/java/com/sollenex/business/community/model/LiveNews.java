/*
 * Holds one live news item (id, text, creation time, target, mark and view count), which Gson
 * fills through the @Expose fields and which is passed between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor, reached through CREATOR, must handle the
 * fields in exactly the same order.
 */
package com.sollenex.business.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Date;

// 直播新闻
public class LiveNews implements Parcelable {

    @Expose
    private long id;

    @Expose
    private String text;

    @Expose
    private Date createdAt;

    @Expose
    private String target;

    @Expose
    private int mark;

    @Expose
    private long viewCount;


    public LiveNews() {

    }

    private LiveNews(Parcel in) {
        id = in.readLong();
        text = in.readString();
        // A null createdAt is written as 0, so an item sent without a date comes back as a Date at
        // time 0, not as null.
        createdAt = new Date(in.readLong());
        target = in.readString();
        mark = in.readInt();
        viewCount = in.readLong();
    }

    /**
     * Android finds this static field by name when it rebuilds items from a parcel.
     */
    public static final Creator<LiveNews> CREATOR = new Creator<LiveNews>() {
        @Override
        public LiveNews createFromParcel(Parcel in) {
            return new LiveNews(in);
        }

        @Override
        public LiveNews[] newArray(int size) {
            return new LiveNews[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(text);
        dest.writeLong(createdAt == null ? 0 : createdAt.getTime());
        dest.writeString(target);
        dest.writeInt(mark);
        dest.writeLong(viewCount);
    }
}
