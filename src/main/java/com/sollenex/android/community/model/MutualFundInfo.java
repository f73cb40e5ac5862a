/*
 * Holds one mutual fund entry as a Gson-mapped bean that can also travel between Android
 * components as a Parcelable. JSON keys in snake_case are bound to camelCase fields through
 * @SerializedName, and @Expose marks every field for a Gson instance that skips unexposed ones.
 * The Parcel constructor and writeToParcel form a pair that must read and write the same fields in
 * the same order and with the same types. createdAt is left out of that pair, so an instance
 * rebuilt from a parcel has a null createdAt.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class MutualFundInfo implements Parcelable {
    @Expose
    private String id;
    @Expose
    @SerializedName("manager_uid")
    private long managerUid;
    @Expose
    @SerializedName("manager_name")
    private String managerName;
    @Expose
    @SerializedName("plan_code")
    private String planCode;
    @Expose
    @SerializedName("plan_name")
    private String planName;
    @Expose
    @SerializedName("card_label")
    private String cardLabel;
    @Expose
    @SerializedName("nav_name")
    private String navName;
    @Expose
    private String nav;
    @Expose
    @SerializedName("xq_url")
    private String xqUrl;
    @Expose
    private String type;
    @Expose
    @SerializedName("create_user_id")
    private long createUserId;
    /**
     * The JSON flag has_exist lands in following, so serializing back to JSON writes the key
     * has_exist rather than following.
     */
    @Expose
    @SerializedName("has_exist")
    private boolean following;
    @Expose
    @SerializedName("create_at")
    private Date createdAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getManagerUid() {
        return managerUid;
    }

    public void setManagerUid(long managerUid) {
        this.managerUid = managerUid;
    }

    public String getManagerName() {
        return managerName;
    }

    public void setManagerName(String managerName) {
        this.managerName = managerName;
    }

    public String getPlanCode() {
        return planCode;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getCardLabel() {
        return cardLabel;
    }

    public void setCardLabel(String cardLabel) {
        this.cardLabel = cardLabel;
    }

    public String getNavName() {
        return navName;
    }

    public void setNavName(String navName) {
        this.navName = navName;
    }

    public String getNav() {
        return nav;
    }

    public void setNav(String nav) {
        this.nav = nav;
    }

    public String getXqUrl() {
        return xqUrl;
    }

    public void setXqUrl(String xqUrl) {
        this.xqUrl = xqUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(long createUserId) {
        this.createUserId = createUserId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    /**
     * No-argument constructor for Gson and for callers that build an instance through setters;
     * every field starts at null, 0 or false.
     */
    public MutualFundInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, managerUid, the eight strings,
     * createUserId and then the flag. A new field must go in at the same position in both methods,
     * or every later value is read from the wrong slot.
     */
    protected MutualFundInfo(Parcel in) {
        id = in.readString();
        managerUid = in.readLong();
        managerName = in.readString();
        planCode = in.readString();
        planName = in.readString();
        cardLabel = in.readString();
        navName = in.readString();
        nav = in.readString();
        xqUrl = in.readString();
        type = in.readString();
        createUserId = in.readLong();
        // The flag is stored as one byte, and any non-zero byte reads back as true.
        following = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(managerUid);
        dest.writeString(managerName);
        dest.writeString(planCode);
        dest.writeString(planName);
        dest.writeString(cardLabel);
        dest.writeString(navName);
        dest.writeString(nav);
        dest.writeString(xqUrl);
        dest.writeString(type);
        dest.writeLong(createUserId);
        // Writes 1 for true and 0 for false, which matches the != 0 test on the read side.
        dest.writeByte((byte) (following ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Nothing written holds a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Android rebuilds instances from a Parcel through this static CREATOR; newArray only
     * allocates an array of nulls.
     */
    public static final Creator<MutualFundInfo> CREATOR = new Creator<MutualFundInfo>() {
        @Override
        public MutualFundInfo createFromParcel(Parcel in) {
            return new MutualFundInfo(in);
        }

        @Override
        public MutualFundInfo[] newArray(int size) {
            return new MutualFundInfo[size];
        }
    };
}
