/*
 * Holds the reply to a nickname check, with fields read from JSON through Gson annotations and
 * carried between Android components as a Parcelable. The constructor and writeToParcel must keep
 * the same field order.
 */
package com.sollenex.android.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckNameResult implements Parcelable {
    /**
     * Filled from the JSON key "login_success" rather than the field name.
     */
    @Expose
    @SerializedName("login_success")
    private String loginSuccess;
    @Expose
    private boolean used;
    @Expose
    private String nickname;

    /**
     * Reads string, byte, string in the order writeToParcel writes them; reordering either side
     * alone would swap values between fields.
     */
    protected CheckNameResult(Parcel in) {
        loginSuccess = in.readString();
        // Any nonzero byte becomes true, matching the 1 or 0 written for used.
        used = in.readByte() != 0;
        nickname = in.readString();
    }

    public static final Creator<CheckNameResult> CREATOR = new Creator<CheckNameResult>() {
        @Override
        public CheckNameResult createFromParcel(Parcel in) {
            return new CheckNameResult(in);
        }

        @Override
        public CheckNameResult[] newArray(int size) {
            return new CheckNameResult[size];
        }
    };

    public String getLoginSuccess() {
        return loginSuccess;
    }

    public void setLoginSuccess(String loginSuccess) {
        this.loginSuccess = loginSuccess;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loginSuccess);
        dest.writeByte(used ? (byte) 1 : (byte) 0);
        dest.writeString(nickname);
    }

    @Override
    public int describeContents() {
        // Zero declares no special objects, such as file descriptors, in the parcel.
        return 0;
    }

    @Override
    public String toString() {
        return "CheckNameResult{" +
                "loginSuccess='" + loginSuccess + '\'' +
                ", used=" + used +
                ", nickname='" + nickname + '\'' +
                '}';
    }
}
