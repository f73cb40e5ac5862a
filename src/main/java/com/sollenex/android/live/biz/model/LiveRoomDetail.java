/*
 * Holds one live room or replay, filled from the room and video query replies, and carries it
 * between Android components as a Parcelable. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, and the nested Guest and Product types follow the same pairing
 * through their own CREATORs. Only the followed and live flags can be changed after parsing.
 */
package com.sollenex.android.live.biz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

/**
 * 房间详情数据对象
 */
public class LiveRoomDetail implements Parcelable {
    @Expose
    private long id;
    @Expose
    private long uid;
    /**
     * Gson fills screenName from either screen_name or nick_name, whichever the JSON carries; when
     * both appear the last one read wins, and serializing writes screen_name.
     */
    @Expose
    @SerializedName(value = "screen_name", alternate = {"nick_name"})
    private String screenName;
    @Expose
    private String imageUrl;
    @Expose
    private String roomCode; // 房间编号
    @Expose
    private int roomType; // 房间类型
    @Expose
    private int smRiskLevel;
    @Expose
    private int roomType2;
    @Expose
    private int createdType; // 创建类型
    @Expose
    private int state; // 房间状态
    /**
     * Keyed map of play addresses, here a map rather than the single string LiveRoomInfo uses.
     */
    @Expose
    private HashMap<String, String> playUrl; // 播放地址
    @Expose
    private String expireTime; // 房间过期时间
    @Expose
    private String title; // 房间标题
    @Expose
    private String notice; // 公告
    @Expose
    private List<Guest> guest; // 嘉宾
    @Expose
    private int guestOrder;
    @Expose
    private String[] symbol; // 股票代码
    @Expose
    private int symbolOrder;
    @Expose
    private List<Product> tradeProduct; // 交易产品
    @Expose
    private int tradeProductOrder;
    @Expose
    private int role; // 角色
    @Expose
    private boolean followed; // 是否已关注
    @Expose
    private int subCode; // 二级状态码
    @Expose
    private String smRiskLevelDesc;
    @Expose
    private String userRiskLevelDesc; // 用户风险等级描述
    @Expose
    private boolean isLive;
    @Expose
    private String videoFileId;
    /**
     * Not written to or read from the parcel, so a copy rebuilt from a Parcel always reports
     * false.
     */
    @Expose
    private boolean isColleague; // 当前用户是否同事

    /**
     * A no-argument constructor lets Gson build the object through it, so fields missing from the
     * JSON keep their Java defaults.
     */
    public LiveRoomDetail() {
    }

    /**
     * Each read must match writeToParcel in position and type; swapping two int reads such as
     * roomType and smRiskLevel would not fail, it would just mix the values.
     */
    protected LiveRoomDetail(Parcel in) {
        id = in.readLong();
        uid = in.readLong();
        screenName = in.readString();
        imageUrl = in.readString();
        roomCode = in.readString();
        roomType = in.readInt();
        smRiskLevel = in.readInt();
        roomType2 = in.readInt();
        createdType = in.readInt();
        state = in.readInt();
        // The map is read back with HashMap's class loader, which is enough here because its keys
        // and values are plain strings written by writeMap.
        playUrl = in.readHashMap(HashMap.class.getClassLoader());
        expireTime = in.readString();
        title = in.readString();
        notice = in.readString();
        // Pairs with writeTypedList(guest): each element is rebuilt by Guest.CREATOR, and a null
        // list comes back as null.
        guest = in.createTypedArrayList(Guest.CREATOR);
        guestOrder = in.readInt();
        // Pairs with writeStringArray; a null symbol array stays null after the round trip.
        symbol = in.createStringArray();
        symbolOrder = in.readInt();
        tradeProduct = in.createTypedArrayList(Product.CREATOR);
        tradeProductOrder = in.readInt();
        role = in.readInt();
        // Booleans travel as one byte, 1 for true and 0 for false, so any nonzero byte reads as
        // true.
        followed = in.readByte() != 0;
        subCode = in.readInt();
        smRiskLevelDesc = in.readString();
        userRiskLevelDesc = in.readString();
        isLive = in.readByte() != 0;
        videoFileId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(uid);
        dest.writeString(screenName);
        dest.writeString(imageUrl);
        dest.writeString(roomCode);
        dest.writeInt(roomType);
        dest.writeInt(smRiskLevel);
        dest.writeInt(roomType2);
        dest.writeInt(createdType);
        dest.writeInt(state);
        dest.writeMap(playUrl);
        dest.writeString(expireTime);
        dest.writeString(title);
        dest.writeString(notice);
        dest.writeTypedList(guest);
        dest.writeInt(guestOrder);
        dest.writeStringArray(symbol);
        dest.writeInt(symbolOrder);
        dest.writeTypedList(tradeProduct);
        dest.writeInt(tradeProductOrder);
        dest.writeInt(role);
        dest.writeByte((byte) (followed ? 1 : 0));
        dest.writeInt(subCode);
        dest.writeString(smRiskLevelDesc);
        dest.writeString(userRiskLevelDesc);
        dest.writeByte((byte) (isLive ? 1 : 0));
        dest.writeString(videoFileId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR lets Parcel rebuild LiveRoomDetail objects, including inside typed lists and arrays
     * of them.
     */
    public static final Creator<LiveRoomDetail> CREATOR = new Creator<LiveRoomDetail>() {
        @Override
        public LiveRoomDetail createFromParcel(Parcel in) {
            return new LiveRoomDetail(in);
        }

        @Override
        public LiveRoomDetail[] newArray(int size) {
            return new LiveRoomDetail[size];
        }
    };

    public long getId() {
        return id;
    }

    public long getUid() {
        return uid;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public int getRoomType() {
        return roomType;
    }

    public int getRoomType2() {
        return roomType2;
    }

    public HashMap<String, String> getPlayUrl() {
        return playUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getNotice() {
        return notice;
    }

    public List<Guest> getGuest() {
        return guest;
    }

    public String[] getSymbol() {
        return symbol;
    }

    public List<Product> getTradeProduct() {
        return tradeProduct;
    }

    public int getRole() {
        return role;
    }

    public boolean isFollowed() {
        return followed;
    }

    /**
     * Changes only this object; nothing here sends the follow state anywhere.
     */
    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public int getSubCode() {
        return subCode;
    }

    public String getSmRiskLevelDesc() {
        return smRiskLevelDesc;
    }

    public String getUserRiskLevelDesc() {
        return userRiskLevelDesc;
    }

    public boolean isLive() {
        return isLive;
    }

    /**
     * Like setFollowed, this updates the local flag only.
     */
    public void setLive(boolean live) {
        isLive = live;
    }

    public boolean isColleague() {
        return isColleague;
    }

    public String getVideoFileId() {
        return videoFileId;
    }

    public static class Product implements Parcelable {
        @Expose
        private String code;
        @Expose
        private int type;
        @Expose
        private String frontName;

        private int extra;

        public Product() {
        }

        /**
         * Reads code, type, frontName and extra in the same order writeToParcel writes them.
         */
        protected Product(Parcel in) {
            code = in.readString();
            type = in.readInt();
            frontName = in.readString();
            extra = in.readInt();
        }

        public String getFrontName() {
            return frontName;
        }

        public String getCode() {
            return code;
        }

        public int getType() {
            return type;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(code);
            dest.writeInt(type);
            dest.writeString(frontName);
            dest.writeInt(extra);
        }

        public static final Creator<Product> CREATOR = new Creator<Product>() {
            @Override
            public Product createFromParcel(Parcel in) {
                return new Product(in);
            }

            @Override
            public Product[] newArray(int size) {
                return new Product[size];
            }
        };
    }

    /**
     * Guest of the room with uid, screenName and imageUrl; screenName is parcelled but has no
     * getter.
     */
    public static class Guest implements Parcelable {
        @Expose
        private long uid;
        @Expose
        private String screenName;
        @Expose
        private String imageUrl;

        /**
         * The only constructor, reading in the order writeToParcel below writes.
         */
        protected Guest(Parcel in) {
            uid = in.readLong();
            screenName = in.readString();
            imageUrl = in.readString();
        }

        public long getUid() {
            return uid;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(uid);
            dest.writeString(screenName);
            dest.writeString(imageUrl);
        }

        public static final Creator<Guest> CREATOR = new Creator<Guest>() {
            @Override
            public Guest createFromParcel(Parcel in) {
                return new Guest(in);
            }

            @Override
            public Guest[] newArray(int size) {
                return new Guest[size];
            }
        };
    }
}
