/*
 * Holds one post as fields with getters and setters and is Parcelable through ParcelFields.
 * ParcelFields writes every non-static, non-transient field in field-name order. It reads them
 * back into an object built by the no-argument constructor. Posts nest: retweetedStatus is itself
 * a Status and goes through the same CREATOR when parcelled. The nested PreparedShowObj carries
 * display text built once for a list row. Its field is transient, so it does not survive a parcel
 * and must be rebuilt for a copy read back.
 */
package com.sollenex.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;
import java.util.Date;

/**
 * A post (status) of a user, with the post it retweets, its counts and picture urls.
 */
public class Status implements SnowBallType, Parcelable {
    /**
     * Texts made once for the list row, so binding a row does no parsing. Not kept in a parcel.
     */
    public static class PreparedShowObj {
        public CharSequence textFromHtml;
        public Spanned titleFromHtml;
        public String commentAndReweetCountLabel;
        public String createDateLabel;
        public String sourceLabel;
        public String encodedProfileImageUrl;
        public String encodedStatusImageUrl;
    }

    /**
     * Fields go into the parcel by name, not in this declaration order. Adding or renaming a field
     * shifts the slot of every field that sorts after it. This is harmless while both ends use
     * this same class.
     */
    private long statusId;
    /**
     * A Date is written by Parcel.writeValue as a serialized object and may be null in the parcel.
     */
    private Date createdAt;
    private String title;
    private String target;
    private String text;
    private String source;
    /**
     * Kept apart from user, so it can hold a value when no User object is set; nothing here keeps
     * the two in step.
     */
    private long userId;
    private User user;
    private long inReplyToStatusId;
    private long inReplyToUserId;
    private String inReplyToScreenName;
    private boolean favorited;
    private boolean truncated;
    /**
     * Primitive doubles: left unset they stay 0.0, which cannot be told apart from a real zero
     * coordinate.
     */
    private double longitude;
    private double latitude;
    private String thumbnailPic;
    private String bmiddlePic;
    private String originalPic;
    private String andthumbPic;
    /**
     * Primitive counts: a parcel never leaves them null, and a new Status starts them at 0.
     */
    private int commentsCount;
    private int retweetsCount;
    /**
     * A Status inside a Status: writeValue writes it as a Parcelable, so its fields, and any
     * status it retweets in turn, go into the same parcel.
     */
    private Status retweetedStatus;
    private String description;
    private boolean blocked;
    private String topicTitle;
    private String topicDesc;
    /**
     * Transient, so ParcelFields skips it, and it is null after a parcel round trip.
     */
    private transient PreparedShowObj preparedShowObj;

    public long getStatusId() {
        return statusId;
    }

    public void setStatusId(long statusId) {
        this.statusId = statusId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public long getInReplyToStatusId() {
        return inReplyToStatusId;
    }

    public void setInReplyToStatusId(long inReplyToStatusId) {
        this.inReplyToStatusId = inReplyToStatusId;
    }

    public long getInReplyToUserId() {
        return inReplyToUserId;
    }

    public void setInReplyToUserId(long inReplyToUserId) {
        this.inReplyToUserId = inReplyToUserId;
    }

    public String getInReplyToScreenName() {
        return inReplyToScreenName;
    }

    public void setInReplyToScreenName(String inReplyToScreenName) {
        this.inReplyToScreenName = inReplyToScreenName;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public void setTruncated(boolean truncated) {
        this.truncated = truncated;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getThumbnailPic() {
        return thumbnailPic;
    }

    public void setThumbnailPic(String thumbnailPic) {
        this.thumbnailPic = thumbnailPic;
    }

    public String getBmiddlePic() {
        return bmiddlePic;
    }

    public void setBmiddlePic(String bmiddlePic) {
        this.bmiddlePic = bmiddlePic;
    }

    public String getOriginalPic() {
        return originalPic;
    }

    public void setOriginalPic(String originalPic) {
        this.originalPic = originalPic;
    }

    public String getAndthumbPic() {
        return andthumbPic;
    }

    public void setAndthumbPic(String andthumbPic) {
        this.andthumbPic = andthumbPic;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getRetweetsCount() {
        return retweetsCount;
    }

    public void setRetweetsCount(int retweetsCount) {
        this.retweetsCount = retweetsCount;
    }

    public Status getRetweetedStatus() {
        return retweetedStatus;
    }

    public void setRetweetedStatus(Status retweetedStatus) {
        this.retweetedStatus = retweetedStatus;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public String getTopicDesc() {
        return topicDesc;
    }

    public void setTopicDesc(String topicDesc) {
        this.topicDesc = topicDesc;
    }

    public PreparedShowObj getPreparedShowObj() {
        return preparedShowObj;
    }

    public void setPreparedShowObj(PreparedShowObj preparedShowObj) {
        this.preparedShowObj = preparedShowObj;
    }


    @Override
    public int describeContents() {
        // Zero, because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is not used.
        ParcelFields.write(this, dest);
    }

    /**
     * Android finds this static field by name when reading a Status from a parcel. That includes a
     * status nested as retweetedStatus or inside a Comment.
     */
    public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel source) {
            return ParcelFields.read(Status.class, source);
        }

        @Override
        public Status[] newArray(int size) {
            // Only allocates an array of nulls of the requested size; the parcel reader fills it.
            return new Status[size];
        }
    };
}
