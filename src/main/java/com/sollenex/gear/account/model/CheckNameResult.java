/*
 * Carries the reply to a name check, whether the name is taken plus a nickname, read from JSON by
 * Gson and passed between Android components as a Parcelable. No constructor takes plain values,
 * so objects are built by Gson or rebuilt from a Parcel through CREATOR.
 */
package com.sollenex.gear.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckNameResult implements Parcelable {
    @Expose
    @SerializedName("login_success")
    private String loginSuccess;
    @Expose
    private boolean used;
    @Expose
    private String nickname;

    public boolean isUsed() {
        return used;
    }

    public String getNickname() {
        return nickname;
    }

    @Override
    public String toString() {
        return "CheckNameResult{" +
            "loginSuccess='" + loginSuccess + '\'' +
            ", used=" + used +
            ", nickname='" + nickname + '\'' +
            '}';
    }

    /**
     * Reads loginSuccess, used and nickname in the order writeToParcel writes them; changing one
     * side alone shifts every later field.
     */
    protected CheckNameResult(Parcel in) {
        loginSuccess = in.readString();
        // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
        used = in.readByte() != 0;
        nickname = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loginSuccess);
        dest.writeByte((byte) (used ? 1 : 0));
        dest.writeString(nickname);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CheckNameResult> CREATOR = new Creator<CheckNameResult>() {
        @Override
        public CheckNameResult createFromParcel(Parcel source) {
            return new CheckNameResult(source);
        }

        @Override
        public CheckNameResult[] newArray(int size) {
            return new CheckNameResult[size];
        }
    };
}
