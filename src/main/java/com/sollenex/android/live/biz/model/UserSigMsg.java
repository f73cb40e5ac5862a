/*
 * Parcelable Gson model of a user signature message with user id, signature, screen name and
 * expire time, none of which has an accessor here.
 */
package com.sollenex.android.live.biz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * 用户签名数据对象
 */
public class UserSigMsg implements Parcelable {
    @Expose
    private String userId;
    @Expose
    private String userSig;
    @Expose
    private String screenName;
    /**
     * Held as a long here, whereas UserSig in the im model keeps expireTime as an int.
     */
    @Expose
    private long expireTime;

    /**
     * Reads the three strings and then the long expiry in writeToParcel's order; nothing but
     * position ties each value to its field.
     */
    protected UserSigMsg(Parcel in) {
        userId = in.readString();
        userSig = in.readString();
        screenName = in.readString();
        expireTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userSig);
        dest.writeString(screenName);
        dest.writeLong(expireTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserSigMsg> CREATOR = new Creator<UserSigMsg>() {
        @Override
        public UserSigMsg createFromParcel(Parcel in) {
            return new UserSigMsg(in);
        }

        @Override
        public UserSigMsg[] newArray(int size) {
            return new UserSigMsg[size];
        }
    };
}
