package com.sollenex.fund.commonlib.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's check of a new login password: whether it is acceptable and, when not, why.
 */
public class PasswordValidResp {
    @SerializedName("password_valid")
    public boolean passwordValid;
    @SerializedName("message")
    public String message;
}
