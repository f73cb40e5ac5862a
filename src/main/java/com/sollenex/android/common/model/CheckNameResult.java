/*
 * Holds the answer to a user-name check: a login-success string, whether the name is already used,
 * and a nickname. Gson fills it from the JSON keys login_success, used and nickname, and it is
 * passed between components as a Parcelable. The Parcel constructor reads the three values in
 * exactly the order writeToParcel writes them.
 */
package com.sollenex.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 检测用户名返回数据
 */
public class CheckNameResult implements Parcelable {

  @Expose
  @SerializedName("login_success")
  private String loginSuccess;
  @Expose
  private boolean used;
  @Expose
  private String nickname;

  protected CheckNameResult(Parcel in) {
    loginSuccess = in.readString();
    // The boolean travels as a byte, 1 for true and 0 for false; any non-zero byte reads back as
    // true.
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
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(loginSuccess);
    dest.writeByte((byte) (used ? 1 : 0));
    dest.writeString(nickname);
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
