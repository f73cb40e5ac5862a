/*
 * Models one comment as Gson reads it from the API and as the screens pass it along as a
 * Parcelable. JSON keys reach the fields through @SerializedName. commentExpanded and showLoadMore
 * are UI flags with no @Expose, and preparedShowObj is a transient cache of display text. The
 * parcel constructor and writeToParcel walk the same field order and turn a null Date into -1.
 * They also nest whole objects: the user, the status, the replied comment and the child comments
 * all travel inside the parcel, so a thread moves in one piece.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.business.community.model.PaidMention;
import com.sollenex.business.community.model.PicSize;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A comment on a status, or a reply to another comment. Read from the API with Gson; passed
 * between screens as a Parcelable.
 */
public class Comment implements Parcelable, com.sollenex.android.community.timeline.exposure.Exposable {

    @Expose
    private long id;
    @Expose
    private String text;
    @Expose
    private String description;
    @Expose
    @SerializedName("created_at")
    private Date createdAt;
    @Expose
    @SerializedName("edited_at")
    private Date editedAt;
    @Expose
    private long timestamp;
    @Expose
    @SerializedName("user_id")
    private long userId;
    @Expose
    private User user;
    @Expose
    @SerializedName("screen_name")
    private String screenName;
    /**
     * Unlike the snake_case keys around it, this field is read from the camelCase key statusId.
     */
    @Expose
    @SerializedName("statusId")
    private long statusId;
    @Expose
    private Status status;
    /**
     * The comment being answered is held as a full Comment, so replies can nest; with
     * childComments this makes the type recursive in both JSON and the parcel.
     */
    @Expose
    @SerializedName("reply_comment")
    private Comment replyComment;
    @Expose
    @SerializedName("reply_comment_id")
    private long replyCommentId;
    @Expose
    @SerializedName("reply_status_id")
    private long replyStatusId;
    /**
     * This key mixes styles: reply_ followed by camelCase screenName.
     */
    @Expose
    @SerializedName("reply_screenName")
    private String replyScreenName;
    @Expose
    @SerializedName("reply_user")
    private User replyUser;
    @Expose
    @SerializedName("reply_count")
    private int replyCount;
    @Expose
    @SerializedName("comment_reply_count")
    private int commentReplyCount;
    /**
     * The replies shown under this comment; each one is itself a Comment, parcelled through
     * Comment.CREATOR.
     */
    @Expose
    @SerializedName("child_comments")
    private List<Comment> childComments;
    @Expose
    @SerializedName("comment_picture")
    public String commentPicture;
    /**
     * Starts as an empty list, so a comment made with new Comment() has a list to read;
     * setPicSizes(null), or a parcel written from a null list, still leaves it null.
     */
    @Expose
    @SerializedName("pic_sizes")
    public List<PicSize> picSizes = new ArrayList<>();
    @Expose
    @SerializedName("like_count")
    private int likeCount;
    @Expose
    private boolean liked;
    @Expose
    @SerializedName("donate_count")
    private int donateCount;
    @Expose
    @SerializedName("offer_amount")
    private long offerAmount;
    @Expose
    @SerializedName("reward_amount")
    private long rewardAmount;
    @Expose
    @SerializedName("reward_user_count")
    private int rewardUserCount;
    @Expose
    @SerializedName("paid_mention")
    private List<PaidMention> paidMention;
    @Expose
    private String source;
    @Expose
    @SerializedName("source_url")
    private String sourceUrl;
    @Expose
    private boolean answer;
    @Expose
    private boolean refused;
    @Expose
    private boolean blocked;
    @Expose
    private boolean editable;
    private boolean commentExpanded;
    private boolean showLoadMore;
    /**
     * transient keeps Gson from writing or reading it, and the parcel code never touches it, so a
     * copy made from a parcel starts with it null.
     */
    private transient PreparedShowObj preparedShowObj;

    /**
     * Gson can build comments through this constructor, so field initialisers such as the empty
     * picSizes list apply to parsed comments.
     */
    public Comment() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getEditedAt() {
        return editedAt;
    }

    public void setEditedAt(Date editedAt) {
        this.editedAt = editedAt;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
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

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public long getStatusId() {
        return statusId;
    }

    public void setStatusId(long statusId) {
        this.statusId = statusId;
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

    public long getReplyCommentId() {
        return replyCommentId;
    }

    public void setReplyCommentId(long replyCommentId) {
        this.replyCommentId = replyCommentId;
    }

    /** A reply inside another comment's thread (楼中楼): it answers a comment, not the status. */
    public boolean isChildComment() {
        // The answered comment's id decides the result: a replyCommentId of 0, the default when
        // the key is absent, gives false, while 12 gives true.
        return replyCommentId > 0;
    }

    public long getReplyStatusId() {
        return replyStatusId;
    }

    public void setReplyStatusId(long replyStatusId) {
        this.replyStatusId = replyStatusId;
    }

    public String getReplyScreenName() {
        return replyScreenName;
    }

    public void setReplyScreenName(String replyScreenName) {
        this.replyScreenName = replyScreenName;
    }

    public User getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(User replyUser) {
        this.replyUser = replyUser;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getCommentReplyCount() {
        return commentReplyCount;
    }

    public void setCommentReplyCount(int commentReplyCount) {
        this.commentReplyCount = commentReplyCount;
    }

    public List<Comment> getChildComments() {
        return childComments;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show here and in
     * the next parcel.
     */
    public void setChildComments(List<Comment> childComments) {
        this.childComments = childComments;
    }

    public String getCommentPicture() {
        return commentPicture;
    }

    public void setCommentPicture(String commentPicture) {
        this.commentPicture = commentPicture;
    }

    public List<PicSize> getPicSizes() {
        return picSizes;
    }

    public void setPicSizes(List<PicSize> picSizes) {
        this.picSizes = picSizes;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getDonateCount() {
        return donateCount;
    }

    public void setDonateCount(int donateCount) {
        this.donateCount = donateCount;
    }

    public long getOfferAmount() {
        return offerAmount;
    }

    public void setOfferAmount(long offerAmount) {
        this.offerAmount = offerAmount;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public void setRewardAmount(long rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public int getRewardUserCount() {
        return rewardUserCount;
    }

    public void setRewardUserCount(int rewardUserCount) {
        this.rewardUserCount = rewardUserCount;
    }

    public List<PaidMention> getPaidMention() {
        return paidMention;
    }

    public void setPaidMention(List<PaidMention> paidMention) {
        this.paidMention = paidMention;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public boolean isAnswer() {
        return answer;
    }

    public void setAnswer(boolean answer) {
        this.answer = answer;
    }

    public boolean isRefused() {
        return refused;
    }

    public void setRefused(boolean refused) {
        this.refused = refused;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isCommentExpanded() {
        return commentExpanded;
    }

    public void setCommentExpanded(boolean commentExpanded) {
        this.commentExpanded = commentExpanded;
    }

    public boolean showLoadMore() {
        return showLoadMore;
    }

    public void setShowLoadMore(boolean showLoadMore) {
        this.showLoadMore = showLoadMore;
    }

    /**
     * Returns null until setPreparedShowObj is called, including on any comment just parsed or
     * unparcelled.
     */
    public PreparedShowObj getPreparedShowObj() {
        return preparedShowObj;
    }

    public void setPreparedShowObj(PreparedShowObj preparedShowObj) {
        this.preparedShowObj = preparedShowObj;
    }

    /**
     * Texts prepared for display (formatted time, parsed html of the text and of the replied
     * comment, disclaimer), built once by the adapters and kept with the comment. Not stored and
     * not parcelled.
     */
    public static class PreparedShowObj {
        public String createdAtFormated;
        /**
         * CharSequence rather than String, so the spans that parsed html produces stay on the
         * text; a String would drop the styling.
         */
        public CharSequence textFromHtml;
        public CharSequence replyCommentTextFromHtml;
        public CharSequence disclaimer;
    }

    /**
     * Reads every parcelled field in the order writeToParcel writes it. The two must change
     * together, because a parcel holds no field names and one misplaced read shifts every read
     * that follows.
     */
    protected Comment(Parcel in) {
        id = in.readLong();
        text = in.readString();
        description = in.readString();
        long createdAtTime = in.readLong();
        // -1 marks a date that was null when written.
        createdAt = createdAtTime == -1L ? null : new Date(createdAtTime);
        long editedAtTime = in.readLong();
        // editedAt uses the same -1 marker, so an unedited comment stays null after the trip.
        editedAt = editedAtTime == -1L ? null : new Date(editedAtTime);
        timestamp = in.readLong();
        userId = in.readLong();
        // readParcelable needs the class loader of the written class; a null written by
        // writeParcelable comes back as null.
        user = in.readParcelable(User.class.getClassLoader());
        screenName = in.readString();
        statusId = in.readLong();
        status = in.readParcelable(Status.class.getClassLoader());
        // The replied comment is rebuilt through this same constructor, so each nesting level
        // repeats the whole field sequence.
        replyComment = in.readParcelable(Comment.class.getClassLoader());
        replyCommentId = in.readLong();
        replyStatusId = in.readLong();
        replyScreenName = in.readString();
        replyUser = in.readParcelable(User.class.getClassLoader());
        replyCount = in.readInt();
        commentReplyCount = in.readInt();
        // A list written as null reads back as null, and an empty one reads back as an empty list.
        childComments = in.createTypedArrayList(Comment.CREATOR);
        commentPicture = in.readString();
        // picSizes read this way replace the empty default list, and become null if the writer's
        // list was null.
        picSizes = in.createTypedArrayList(PicSize.CREATOR);
        likeCount = in.readInt();
        liked = in.readByte() != 0;
        donateCount = in.readInt();
        offerAmount = in.readLong();
        rewardAmount = in.readLong();
        rewardUserCount = in.readInt();
        // PaidMention.CREATOR must read PaidMention back in the same order its writeToParcel,
        // called by writeTypedList on the writing side, wrote it.
        paidMention = in.createTypedArrayList(PaidMention.CREATOR);
        source = in.readString();
        sourceUrl = in.readString();
        answer = in.readByte() != 0;
        refused = in.readByte() != 0;
        blocked = in.readByte() != 0;
        editable = in.readByte() != 0;
        commentExpanded = in.readByte() != 0;
        // preparedShowObj is not read, because nothing for it is in the parcel.
        showLoadMore = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(text);
        dest.writeString(description);
        // A missing date becomes -1L, the marker the parcel constructor turns back into null; the
        // same holds for editedAt below.
        dest.writeLong(createdAt != null ? createdAt.getTime() : -1L);
        dest.writeLong(editedAt != null ? editedAt.getTime() : -1L);
        dest.writeLong(timestamp);
        dest.writeLong(userId);
        // flags is passed through, so nested parcelables see the same write context as this
        // comment.
        dest.writeParcelable(user, flags);
        dest.writeString(screenName);
        dest.writeLong(statusId);
        dest.writeParcelable(status, flags);
        dest.writeParcelable(replyComment, flags);
        dest.writeLong(replyCommentId);
        dest.writeLong(replyStatusId);
        dest.writeString(replyScreenName);
        dest.writeParcelable(replyUser, flags);
        dest.writeInt(replyCount);
        dest.writeInt(commentReplyCount);
        // writeTypedList writes the size, or -1 for null, then each child through its own
        // writeToParcel, so a deep reply tree makes a large parcel.
        dest.writeTypedList(childComments);
        dest.writeString(commentPicture);
        dest.writeTypedList(picSizes);
        dest.writeInt(likeCount);
        // Booleans go in as single bytes, 1 or 0, and the constructor treats any nonzero byte as
        // true.
        dest.writeByte(liked ? (byte) 1 : (byte) 0);
        dest.writeInt(donateCount);
        dest.writeLong(offerAmount);
        dest.writeLong(rewardAmount);
        dest.writeInt(rewardUserCount);
        dest.writeTypedList(paidMention);
        dest.writeString(source);
        dest.writeString(sourceUrl);
        dest.writeByte(answer ? (byte) 1 : (byte) 0);
        dest.writeByte(refused ? (byte) 1 : (byte) 0);
        dest.writeByte(blocked ? (byte) 1 : (byte) 0);
        dest.writeByte(editable ? (byte) 1 : (byte) 0);
        dest.writeByte(commentExpanded ? (byte) 1 : (byte) 0);
        // This is the last value written; preparedShowObj is left out, matching the constructor.
        dest.writeByte(showLoadMore ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android builds comments from parcels through this field, and the constructor also uses it
     * for childComments.
     */
    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
