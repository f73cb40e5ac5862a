/*
 * Parcelable Gson model of a live room's basic state with a single play address string, plus a
 * nested PresentationInfo model for presentation details.
 */
package com.sollenex.android.live.biz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * 直播房间数据对象
 */
public class LiveRoomInfo implements Parcelable {

    @Expose
    private long id;
    @Expose
    private long uid; // 用户id
    @Expose
    private String nickName; // 昵称
    @Expose
    private String roomCode; // 房间编号
    @Expose
    private int state; // 房间状态
    @Expose
    private String playUrl; // 播放地址
    @Expose
    private String expireTime; // 房间过期时间

    /**
     * Reads all seven fields in the order writeToParcel writes them; reordering either side would
     * shift every later value into the wrong field.
     */
    protected LiveRoomInfo(Parcel in) {
        id = in.readLong();
        uid = in.readLong();
        nickName = in.readString();
        roomCode = in.readString();
        state = in.readInt();
        playUrl = in.readString();
        expireTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(uid);
        dest.writeString(nickName);
        dest.writeString(roomCode);
        dest.writeInt(state);
        dest.writeString(playUrl);
        dest.writeString(expireTime);
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LiveRoomInfo> CREATOR = new Creator<LiveRoomInfo>() {
        @Override
        public LiveRoomInfo createFromParcel(Parcel in) {
            return new LiveRoomInfo(in);
        }

        @Override
        public LiveRoomInfo[] newArray(int size) {
            return new LiveRoomInfo[size];
        }
    };

    /**
     * Not Parcelable and not referenced by the outer class's fields, so it never travels in the
     * room's parcel; its fields have no accessors here.
     */
    public static class PresentationInfo {
        @Expose
        private String title; // 标题
        @Expose
        private long startTime; // 开始时间
        @Expose
        private long pageBeginTime;
        @Expose
        private long pageEndTime;
        @Expose
        private int presentationType;
        @Expose
        private String guest;
        @Expose
        private String coverPic; // 封面图
        @Expose
        private String desc;
    }
}
