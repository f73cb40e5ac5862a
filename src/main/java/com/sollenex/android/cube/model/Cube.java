/*
 * Holds one cube as Gson reads it from the server and lets it travel between screens as a
 * Parcelable. The parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so a field added or moved must change both together. The owner goes as a nested
 * parcelable, style by Java serialization, and closedAt as milliseconds. Getters and setters hand
 * out and keep the values themselves.
 */
package com.sollenex.android.cube.model;

import com.google.gson.annotations.SerializedName;
import android.os.Parcel;
import android.os.Parcelable;

import com.sollenex.android.community.model.User;

import java.util.Date;
import java.util.List;

/**
 * A portfolio ("cube"): symbol, name, market, owner, follower count and whether the user follows
 * it, its tags and style, its gains and net value; closedAt is set once the cube is closed.
 */
public class Cube implements Parcelable {

    /**
     * Gson fills the fields without SerializedName from the key of their own name, e.g. "symbol",
     * and the others from the snake_case key given.
     */
    private long id;
    private String symbol;
    private String name;
    private String market;
    private String icon;
    private User owner;
    @SerializedName("follower_count")
    private int followerCount;
    private boolean following;
    private List<String> tag;
    private Style style;
    @SerializedName("recommend_reason")
    private String recommendReason;
    @SerializedName("daily_gain")
    private double dailyGain;
    @SerializedName("monthly_gain")
    private double monthlyGain;
    @SerializedName("total_gain")
    private double totalGain;
    @SerializedName("net_value")
    private double netValue;
    @SerializedName("closed_at")
    private Date closedAt;

    public Cube() {
    }

    /**
     * Read order must match writeToParcel field for field; a mismatch shifts every later value.
     */
    protected Cube(Parcel in) {
        id = in.readLong();
        symbol = in.readString();
        name = in.readString();
        market = in.readString();
        icon = in.readString();
        // The User's class loader lets the parcel rebuild the owner's own class.
        owner = in.readParcelable(User.class.getClassLoader());
        followerCount = in.readInt();
        // following was written as one byte, 1 or 0; any non-zero byte reads as true.
        following = in.readByte() != 0;
        tag = in.createStringArrayList();
        // Style comes back through Java serialization, which is why it implements Serializable.
        style = (Style) in.readSerializable();
        recommendReason = in.readString();
        dailyGain = in.readDouble();
        monthlyGain = in.readDouble();
        totalGain = in.readDouble();
        netValue = in.readDouble();
        // -1 stands for no close date: an open cube writes -1 and reads back null; e.g. 1000 reads
        // back as new Date(1000).
        long closed = in.readLong();
        closedAt = closed == -1 ? null : new Date(closed);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(symbol);
        dest.writeString(name);
        dest.writeString(market);
        dest.writeString(icon);
        // writeParcelable records the owner's class with its data so the reading side can find its
        // creator.
        dest.writeParcelable(owner, flags);
        dest.writeInt(followerCount);
        dest.writeByte((byte) (following ? 1 : 0));
        // writeStringList pairs with createStringArrayList on the read side.
        dest.writeStringList(tag);
        dest.writeSerializable(style);
        dest.writeString(recommendReason);
        dest.writeDouble(dailyGain);
        dest.writeDouble(monthlyGain);
        dest.writeDouble(totalGain);
        dest.writeDouble(netValue);
        dest.writeLong(closedAt == null ? -1 : closedAt.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this creator by the field name CREATOR; createFromParcel goes through the
     * parcel constructor, and newArray gives an array of nulls.
     */
    public static final Creator<Cube> CREATOR = new Creator<Cube>() {
        @Override
        public Cube createFromParcel(Parcel in) {
            return new Cube(in);
        }

        @Override
        public Cube[] newArray(int size) {
            return new Cube[size];
        }
    };

    /**
     * The style label of a cube and the two colours of its card.
     */
    public static class Style implements java.io.Serializable {
        private String name;
        private String color0;
        private String color1;

        public String getName() {
            return name;
        }

        public String getColor0() {
            return color0;
        }

        public String getColor1() {
            return color1;
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    /**
     * Returns the stored list itself, so changes through it change this cube.
     */
    public List<String> getTag() {
        return tag;
    }

    /**
     * Keeps the caller's list, not a copy.
     */
    public void setTag(List<String> tag) {
        this.tag = tag;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    public void setRecommendReason(String recommendReason) {
        this.recommendReason = recommendReason;
    }

    public double getDailyGain() {
        return dailyGain;
    }

    public void setDailyGain(double dailyGain) {
        this.dailyGain = dailyGain;
    }

    public double getMonthlyGain() {
        return monthlyGain;
    }

    public void setMonthlyGain(double monthlyGain) {
        this.monthlyGain = monthlyGain;
    }

    public double getTotalGain() {
        return totalGain;
    }

    public void setTotalGain(double totalGain) {
        this.totalGain = totalGain;
    }

    public double getNetValue() {
        return netValue;
    }

    public void setNetValue(double netValue) {
        this.netValue = netValue;
    }

    /**
     * null when Gson found no closed_at key or the parcel held -1.
     */
    public Date getClosedAt() {
        return closedAt;
    }

    public void setClosedAt(Date closedAt) {
        this.closedAt = closedAt;
    }
}
