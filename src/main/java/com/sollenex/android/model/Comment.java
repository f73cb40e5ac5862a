/*
 * Holds one comment as plain fields with getters and setters, and is Parcelable so it can be
 * passed between Android components. Both directions of parcelling go through ParcelFields. It
 * writes every non-static, non-transient field of this class in field-name order. It reads them
 * back in that same order into a new object built by the no-argument constructor. The nested
 * PreparedShowObj holds display text that is built once; its field is transient, so it is left out
 * of the parcel and is null on a copy read back.
 */
package com.sollenex.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.Date;

/**
 * A comment on a status, possibly a reply to another comment.
 */
public class Comment implements SnowBallType, Parcelable {
    /**
     * Texts made once for the list row. Not kept in a parcel.
     */
    public static class PreparedShowObj {
        public String createdAtFormated;
        public CharSequence textFromHtml;
        public CharSequence replyCommentTextFromHtml;
    }

    /**
     * Fields go into the parcel in name order, not in this declaration order. Adding, removing or
     * renaming a field therefore moves the slot of every field that sorts after it. This is
     * harmless while the writer and the reader are this same class.
     */
    private long commentId;
    private String text;
    private Date createdAt;
    private String source;
    private boolean favorited;
    private boolean truncated;
    private User user;
    /**
     * A Status is Parcelable through ParcelFields too, so writeValue puts the whole status, with
     * its own fields, into the parcel along with this comment.
     */
    private Status status;
    /**
     * Another Comment: writeValue writes it as a Parcelable and readValue rebuilds it through
     * CREATOR, so a chain of replies goes into the parcel one nested comment per level.
     */
    private Comment replyComment;
    private long retweetStatusId;
    private String replyScreenName;
    private int likedCount;
    private boolean liked;
    private boolean blocked;
    /**
     * Transient, so ParcelFields skips it. A Comment read from a parcel has null here, and its
     * prepared texts must be built again before it is shown.
     */
    private transient PreparedShowObj preparedShowObj;

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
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

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Comment getReplyComment() {
        return replyComment;
    }

    public void setReplyComment(Comment replyComment) {
        this.replyComment = replyComment;
    }

    public long getRetweetStatusId() {
        return retweetStatusId;
    }

    public void setRetweetStatusId(long retweetStatusId) {
        this.retweetStatusId = retweetStatusId;
    }

    public String getReplyScreenName() {
        return replyScreenName;
    }

    public void setReplyScreenName(String replyScreenName) {
        this.replyScreenName = replyScreenName;
    }

    public int getLikedCount() {
        return likedCount;
    }

    public void setLikedCount(int likedCount) {
        this.likedCount = likedCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public PreparedShowObj getPreparedShowObj() {
        return preparedShowObj;
    }

    public void setPreparedShowObj(PreparedShowObj preparedShowObj) {
        this.preparedShowObj = preparedShowObj;
    }


    /**
     * Zero, because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is not passed on, so it has no effect on what is written.
        ParcelFields.write(this, dest);
    }

    /**
     * Android looks up this static field by name to rebuild a Comment from a parcel, and that
     * includes a comment nested as replyComment.
     */
    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            // ParcelFields.read needs the no-argument constructor that Comment has by default;
            // adding another constructor without keeping one would make reading fail.
            return ParcelFields.read(Comment.class, source);
        }

        @Override
        public Comment[] newArray(int size) {
            // Only allocates an array of nulls of the requested size; the parcel reader fills it.
            return new Comment[size];
        }
    };
}
