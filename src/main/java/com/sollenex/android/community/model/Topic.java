/*
 * Carries a topic that comes from one of three sources: Gson deserialization from snake_case keys,
 * conversion from a tag lookup result, or a rebuild from a Parcel. Setters exist only for the
 * values that can change after loading: tag, counts, picture, and the follow and new flags. Id,
 * content, colour and share link stay fixed once built. writeToParcel and the Parcel constructor
 * must list the eleven fields in the same order and with the same types, each boolean as one byte.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.SerializedName;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.Expose;

/**
 * A topic (hashtag): its text, picture, share link, counts and whether the user follows it.
 */
public class Topic implements Parcelable {

    @Expose
    private long id;
    @Expose
    private String tag;
    @Expose
    private String content;
    @Expose
    @SerializedName("background_color")
    private String backgroundColor;
    @Expose
    @SerializedName("image_url")
    private String imageUrl;
    @Expose
    @SerializedName("share_url")
    private String shareUrl;
    @Expose
    @SerializedName("status_count")
    private int statusCount;
    @Expose
    @SerializedName("follower_count")
    private int followerCount;
    /**
     * Read from daily_exce_status_count; only Gson and the Parcel set it, as there is no setter.
     */
    @Expose
    @SerializedName("daily_exce_status_count")
    private int dailyExceStatusCount;
    @Expose
    private boolean following;
    @Expose
    @SerializedName("is_new")
    private boolean isNew;

    public Topic() {
    }

    /** The topic a tag lookup answered (TagTopic: snake_case fields, the picture as pic). */
    public Topic(TagTopic t) {
        // dailyExceStatusCount and isNew are not copied here and stay 0 and false.
        id = t.getId();
        tag = t.getTag();
        content = t.getContent();
        backgroundColor = t.getBackground_color();
        imageUrl = t.getPic();
        shareUrl = t.getShare_url();
        // The lookup's status count is narrowed with an int cast before it is stored.
        statusCount = (int) t.getStatus_count();
        followerCount = t.getFollower_count();
        following = t.isFollowing();
    }

    public long getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getContent() {
        return content;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getStatusCount() {
        return statusCount;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public void setStatusCount(int statusCount) {
        this.statusCount = statusCount;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getDailyExceStatusCount() {
        return dailyExceStatusCount;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * Reads back in exactly writeToParcel's order. A field added at one position on one side must
     * be added at the same position on the other, or every later value shifts.
     */
    protected Topic(Parcel in) {
        id = in.readLong();
        tag = in.readString();
        content = in.readString();
        backgroundColor = in.readString();
        imageUrl = in.readString();
        shareUrl = in.readString();
        statusCount = in.readInt();
        followerCount = in.readInt();
        dailyExceStatusCount = in.readInt();
        // Any nonzero byte is true, matching the 1 or 0 written for each flag.
        following = in.readByte() != 0;
        isNew = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(tag);
        dest.writeString(content);
        dest.writeString(backgroundColor);
        dest.writeString(imageUrl);
        dest.writeString(shareUrl);
        dest.writeInt(statusCount);
        dest.writeInt(followerCount);
        dest.writeInt(dailyExceStatusCount);
        dest.writeByte(following ? (byte) 1 : (byte) 0);
        dest.writeByte(isNew ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android recreate a Topic from a Parcel, such as an intent extra, by delegating to the
     * protected Parcel constructor.
     */
    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
