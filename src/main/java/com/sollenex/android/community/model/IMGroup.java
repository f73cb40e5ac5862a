/*
 * Holds one chat group's fields and moves them between screens as a Parcelable. The full
 * constructor and writeToParcel list the fields in the same order, and CREATOR passes its Parcel
 * reads straight into that constructor, so the three must change together. Gson fills the fields
 * from JSON, with @SerializedName mapping the snake_case keys. Each boolean except allowInviteUser
 * has both a getX and an isX getter, and the two return the same field.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.SerializedName;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.sollenex.android.model.SnowBallType;
import java.util.Date;

/**
 * A chat group, as read from the API and stored in the IM_GROUP table by IMGroupDao (full
 * constructor, getters and setters of the stored fields).
 */
public class IMGroup implements Parcelable, SnowBallType {

    @Expose
    private long id;
    @Expose
    private String name;
    @Expose
    @SerializedName("pinyin_headers")
    private String pinyinHeaders;
    @Expose
    private String description;
    @Expose
    @SerializedName("profile_image_url")
    private String profileImageUrl;
    @Expose
    private int count;
    /**
     * masterId holds only the owner's id, while master holds the full user; each has its own
     * setter, and nothing here keeps the two in step.
     */
    @Expose
    @SerializedName("master_id")
    private long masterId;
    @Expose
    private int star;
    @Expose
    private boolean pub;
    @Expose
    private boolean truncated;
    @Expose
    private boolean joined;
    @Expose
    @SerializedName("empty_name")
    private boolean emptyName;
    @Expose
    @SerializedName("limit_count")
    private int limitCount;
    @Expose
    @SerializedName("allow_invite_user")
    private boolean allowInviteUser;
    /**
     * Goes through the parcel as a Serializable Date, not as a long.
     */
    @Expose
    @SerializedName("created_at")
    private Date createdAt;
    @Expose
    private User master;

    public IMGroup() {
    }

    /**
     * The parameter order is the parcel order, because CREATOR passes its reads by position.
     * Inserting or swapping two parameters of the same type, such as two booleans, still compiles
     * but puts values into the wrong fields.
     */
    public IMGroup(long id,
            String name,
            String pinyinHeaders,
            String description,
            String profileImageUrl,
            int count,
            long masterId,
            int star,
            boolean pub,
            boolean truncated,
            boolean joined,
            boolean emptyName,
            int limitCount,
            boolean allowInviteUser,
            Date createdAt,
            User master) {
        this.id = id;
        this.name = name;
        this.pinyinHeaders = pinyinHeaders;
        this.description = description;
        this.profileImageUrl = profileImageUrl;
        this.count = count;
        this.masterId = masterId;
        this.star = star;
        this.pub = pub;
        this.truncated = truncated;
        this.joined = joined;
        this.emptyName = emptyName;
        this.limitCount = limitCount;
        this.allowInviteUser = allowInviteUser;
        this.createdAt = createdAt;
        this.master = master;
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

    public String getPinyinHeaders() {
        return pinyinHeaders;
    }

    public void setPinyinHeaders(String pinyinHeaders) {
        this.pinyinHeaders = pinyinHeaders;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getMasterId() {
        return masterId;
    }

    public void setMasterId(long masterId) {
        this.masterId = masterId;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    /**
     * getPub and isPub both return pub, so callers may use either name.
     */
    public boolean getPub() {
        return pub;
    }

    public boolean isPub() {
        return pub;
    }

    public void setPub(boolean pub) {
        this.pub = pub;
    }

    public boolean getTruncated() {
        return truncated;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public void setTruncated(boolean truncated) {
        this.truncated = truncated;
    }

    public boolean getJoined() {
        return joined;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public boolean getEmptyName() {
        return emptyName;
    }

    public boolean isEmptyName() {
        return emptyName;
    }

    public void setEmptyName(boolean emptyName) {
        this.emptyName = emptyName;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    public boolean getAllowInviteUser() {
        return allowInviteUser;
    }

    public void setAllowInviteUser(boolean allowInviteUser) {
        this.allowInviteUser = allowInviteUser;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public User getMaster() {
        return master;
    }

    public void setMaster(User master) {
        this.master = master;
    }

    /** Passed between screens as an intent extra (the chat, renaming a group): every field. */
    public static final Creator<IMGroup> CREATOR = new Creator<IMGroup>() {
        // Java evaluates arguments left to right, so each read fills the parameter at its
        // position. in.readInt() == 1 turns the 1 or 0 written for each boolean back into true or
        // false. The User class loader is passed so that the nested parcelable can be rebuilt.
        public IMGroup createFromParcel(Parcel in) {
            return new IMGroup(in.readLong(), in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readInt(), in.readLong(), in.readInt(), in.readInt() == 1, in.readInt() == 1, in.readInt() == 1,
                    in.readInt() == 1, in.readInt(), in.readInt() == 1, (Date) in.readSerializable(),
                    (User) in.readParcelable(User.class.getClassLoader()));
        }

        // Lets Android build typed arrays of groups, for example for an array extra.
        public IMGroup[] newArray(int size) {
            return new IMGroup[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in constructor order. Booleans go as the ints 1 or 0, createdAt as a
     * Serializable, and master as a nested parcelable with the same flags. A null string,
     * createdAt or master is written as a null marker and is read back as null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(pinyinHeaders);
        dest.writeString(description);
        dest.writeString(profileImageUrl);
        dest.writeInt(count);
        dest.writeLong(masterId);
        dest.writeInt(star);
        dest.writeInt(pub ? 1 : 0);
        dest.writeInt(truncated ? 1 : 0);
        dest.writeInt(joined ? 1 : 0);
        dest.writeInt(emptyName ? 1 : 0);
        dest.writeInt(limitCount);
        dest.writeInt(allowInviteUser ? 1 : 0);
        dest.writeSerializable(createdAt);
        dest.writeParcelable(master, flags);
    }
}
