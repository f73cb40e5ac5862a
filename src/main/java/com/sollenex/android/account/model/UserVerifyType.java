package com.sollenex.android.account.model;

import com.google.gson.annotations.SerializedName;

/**
 * 用户认证类型 of the logged-in user, as the server sends it (a number).
 */
public enum UserVerifyType {
    @SerializedName("0")
    NO_VERIFY,
    @SerializedName("1")
    OTHERS,
    @SerializedName("2")
    ALALYST,
    @SerializedName("3")
    COMPANY,
    @SerializedName("4")
    STAFF,
    @SerializedName("5")
    ADVISER,
    @SerializedName("6")
    TRADING
}
