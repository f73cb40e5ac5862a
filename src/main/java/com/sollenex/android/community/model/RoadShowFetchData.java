/*
 * Holds one live event entry, read by Gson and passed between Android components as a Parcelable.
 * It carries a title, live URL, speaker details, icon text and colours, an int status code and a
 * time description. The only constructor takes a Parcel, so there is no public way to create an
 * empty instance, and setters are how an existing one is changed. The Parcel constructor and
 * writeToParcel must keep the same fields in the same order with matching types, so a field added
 * to one goes at the same place in the other.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.List;

public class RoadShowFetchData implements Parcelable {

    @Expose
    private long id;


    @Expose
    private String title;

    @Expose
    private String liveUrl;

    @Expose
    private String speaker;

    @Expose
    private String speakerTitle;

    @Expose
    private String iconText;

    @Expose
    private int status;

    @Expose
    private String timeDes;

    @Expose
    private List<String> iconBackgroundColor;

    protected RoadShowFetchData(Parcel in) {
        id = in.readLong();
        title = in.readString();
        liveUrl = in.readString();
        speaker = in.readString();
        speakerTitle = in.readString();
        iconText = in.readString();
        status = in.readInt();
        timeDes = in.readString();
        // createStringArrayList returns an ArrayList built from the entries writeStringList wrote.
        // A null list is written as a negative length and comes back as null.
        iconBackgroundColor = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(liveUrl);
        dest.writeString(speaker);
        dest.writeString(speakerTitle);
        dest.writeString(iconText);
        dest.writeInt(status);
        dest.writeString(timeDes);
        dest.writeStringList(iconBackgroundColor);
    }

    @Override
    public int describeContents() {
        // Nothing written holds a file descriptor, so no content flags are set.
        return 0;
    }

    /**
     * Android rebuilds instances through this CREATOR, which delegates to the Parcel constructor.
     */
    public static final Creator<RoadShowFetchData> CREATOR = new Creator<RoadShowFetchData>() {
        @Override
        public RoadShowFetchData createFromParcel(Parcel in) {
            return new RoadShowFetchData(in);
        }

        @Override
        public RoadShowFetchData[] newArray(int size) {
            return new RoadShowFetchData[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public String getSpeakerTitle() {
        return speakerTitle;
    }

    public void setSpeakerTitle(String speakerTitle) {
        this.speakerTitle = speakerTitle;
    }

    public String getIconText() {
        return iconText;
    }

    public void setIconText(String iconText) {
        this.iconText = iconText;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTimeDes() {
        return timeDes;
    }

    public void setTimeDes(String timeDes) {
        this.timeDes = timeDes;
    }

    public List<String> getIconBackgroundColor() {
        return iconBackgroundColor;
    }

    public void setIconBackgroundColor(List<String> iconBackgroundColor) {
        this.iconBackgroundColor = iconBackgroundColor;
    }
}
