/*
 * Holds one public timeline entry whose data field stays a raw JSON string, decoded later into a
 * type chosen by category. Gson fills the exposed fields. originalStatus and target are set
 * through setters, or by a Gson instance that does not filter on @Expose. The entry moves between
 * screens as a Parcelable whose constructor reads what writeToParcel writes, in the same order.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An item of the public timeline: its category says what the JSON in data holds (a status, an ad,
 * a card ...).
 */
public class PublicTimeline implements Parcelable {

    @Expose
    @SerializedName("id")
    private long timelineId;
    @Expose
    private int category;
    @Expose
    @SerializedName("column_name")
    private String columnName;
    @Expose
    @SerializedName("dan_id")
    private long danId;
    /**
     * Kept as an unparsed string so that one list can hold entries of every category; callers
     * decode it after checking category.
     */
    @Expose
    private String data;
    @SerializedName("original_status")
    private Status originalStatus;
    /** Where an added card leads (the "target" of its "addition" entry). */
    private String target;

    public PublicTimeline() {
    }

    public long getTimelineId() {
        return timelineId;
    }

    public void setTimelineId(long timelineId) {
        this.timelineId = timelineId;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public long getDanId() {
        return danId;
    }

    public void setDanId(long danId) {
        this.danId = danId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Status getOriginalStatus() {
        return originalStatus;
    }

    public void setOriginalStatus(Status originalStatus) {
        this.originalStatus = originalStatus;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * Reads the fields in writeToParcel's order: id, category, column name, dan id, data, then the
     * nested Status with its class loader.
     */
    protected PublicTimeline(Parcel in) {
        timelineId = in.readLong();
        category = in.readInt();
        columnName = in.readString();
        danId = in.readLong();
        data = in.readString();
        originalStatus = in.readParcelable(Status.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timelineId);
        dest.writeInt(category);
        dest.writeString(columnName);
        dest.writeLong(danId);
        dest.writeString(data);
        // A null originalStatus is written as a null marker and comes back as null.
        dest.writeParcelable(originalStatus, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PublicTimeline> CREATOR = new Creator<PublicTimeline>() {
        @Override
        public PublicTimeline createFromParcel(Parcel in) {
            return new PublicTimeline(in);
        }

        @Override
        public PublicTimeline[] newArray(int size) {
            return new PublicTimeline[size];
        }
    };
}
