/*
 * Holds like settings that come from JSON and can be passed between Android components as a
 * Parcelable. Each field's JSON key comes from @SerializedName, or from the field name for id.
 * writeToParcel and the Parcel constructor copy the same seven fields in one fixed order, and the
 * nullable id and updateAt are each preceded by a presence byte.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

public class LikeConfig implements Parcelable {
    @Expose
    private Long id;

    @Expose
    @SerializedName("feed_scope")
    private ArrayList<String> feedScope;

    @Expose
    @SerializedName("key_word_scope")
    private ArrayList<String> keyWordScope;

    /**
     * like_icon is a nested object that is also Parcelable, so writeToParcel can pass it on whole.
     */
    @Expose
    @SerializedName("like_icon")
    private LikeIcon likeIcon;

    @Expose
    @SerializedName("like_gif")
    private String likeGif;

    @Expose
    @SerializedName("promote_url")
    private String promoteUrl;

    @Expose
    @SerializedName("update_at")
    private Date updateAt;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ArrayList<String> getFeedScope() {
        return feedScope;
    }

    public void setFeedScope(ArrayList<String> feedScope) {
        this.feedScope = feedScope;
    }

    public ArrayList<String> getKeyWordScope() {
        return keyWordScope;
    }

    public void setKeyWordScope(ArrayList<String> keyWordScope) {
        this.keyWordScope = keyWordScope;
    }

    public LikeIcon getLikeIcon() {
        return likeIcon;
    }

    public void setLikeIcon(LikeIcon likeIcon) {
        this.likeIcon = likeIcon;
    }

    public String getLikeGif() {
        return likeGif;
    }

    public void setLikeGif(String likeGif) {
        this.likeGif = likeGif;
    }

    public String getPromoteUrl() {
        return promoteUrl;
    }

    public void setPromoteUrl(String promoteUrl) {
        this.promoteUrl = promoteUrl;
    }

    public Date getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(Date updateAt) {
        this.updateAt = updateAt;
    }

    /**
     * Leaves every field null until a setter or deserializer fills it.
     */
    public LikeConfig(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them. A change to one side must be
     * mirrored on the other, or later fields will read the wrong data.
     */
    protected LikeConfig(Parcel in) {
        // A 0 flag byte means id was null and no long follows; any other value means the next long
        // is the id.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        feedScope = in.createStringArrayList();
        keyWordScope = in.createStringArrayList();
        // LikeIcon's own class loader is passed so that its CREATOR can be found.
        likeIcon = in.readParcelable(LikeIcon.class.getClassLoader());
        likeGif = in.readString();
        promoteUrl = in.readString();
        if (in.readByte() == 0) {
            updateAt = null;
        } else {
            updateAt = new Date(in.readLong());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For example, id 42 is written as byte 1 followed by long 42, and a null id is written as
        // byte 0 alone, matching the check in the constructor.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeStringList(feedScope);
        dest.writeStringList(keyWordScope);
        dest.writeParcelable(likeIcon, flags);
        dest.writeString(likeGif);
        dest.writeString(promoteUrl);
        if (updateAt == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            // updateAt is written as epoch milliseconds after a 1 flag byte, and read back with
            // new Date.
            dest.writeLong(updateAt.getTime());
        }
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild LikeConfig objects and arrays from a parcel.
     */
    public static final Creator<LikeConfig> CREATOR = new Creator<LikeConfig>() {
        @Override
        public LikeConfig createFromParcel(Parcel in) {
            return new LikeConfig(in);
        }

        @Override
        public LikeConfig[] newArray(int size) {
            return new LikeConfig[size];
        }
    };
}
