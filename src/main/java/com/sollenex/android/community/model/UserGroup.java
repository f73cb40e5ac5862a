package com.sollenex.android.community.model;

import com.google.gson.annotations.SerializedName;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A source of the follow timeline: one of the user's friendship groups, or a system group (the
 * whole follow feed has source "all" and id -1; trade, news, notice and report have ids -3 to -6).
 * The current group is kept in the preferences as JSON.
 */
public class UserGroup implements Parcelable {

    public static final Creator<UserGroup> CREATOR = new Creator<UserGroup>() {
        @Override
        public UserGroup createFromParcel(Parcel in) {
            UserGroup group = new UserGroup();
            group.groupId = in.readLong();
            group.name = in.readString();
            group.orderId = in.readInt();
            group.source = in.readString();
            group.subType = in.readString();
            return group;
        }

        @Override
        public UserGroup[] newArray(int size) {
            return new UserGroup[size];
        }
    };

    @SerializedName("group_id")
    private long groupId;
    private String name;
    @SerializedName("order_id")
    private int orderId;
    private String source;
    @SerializedName("sub_type")
    private String subType;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** A group goes to a fragment's arguments (the follow tab is made for one group). */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(groupId);
        dest.writeString(name);
        dest.writeInt(orderId);
        dest.writeString(source);
        dest.writeString(subType);
    }
}
