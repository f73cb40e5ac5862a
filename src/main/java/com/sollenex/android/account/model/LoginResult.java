/*
 * Gson model of the answer to a login or token refresh. SerializedName maps two JSON keys, and the
 * other fields use their Java names under whatever naming policy the Gson instance applies. The
 * tokens, expiry, scope, user state and user have setters, so callers can change a parsed result.
 * Success, message and the profile image URL are read-only.
 */
package com.sollenex.android.account.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of a login or token refresh: the tokens, their lifetime and scope, the user's state and
 * the user.
 */
public class LoginResult {

    /**
     * An answer without login_success leaves this false, so it reads as a failed login.
     */
    @Expose
    @SerializedName("login_success")
    private boolean success;
    @Expose
    private String message;
    @Expose
    private String accessToken;
    @Expose
    private String refreshToken;
    @Expose
    private long expiresIn;
    @Expose
    private String scope;
    @Expose
    private long userState;
    @Expose
    @SerializedName("thirdparty_profile_image_url")
    private String thirdPartyProfileImageUrl;
    /**
     * Null when the answer has no user object.
     */
    @Expose
    private User user;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public long getUserState() {
        return userState;
    }

    public void setUserState(long userState) {
        this.userState = userState;
    }

    public String getThirdPartyProfileImageUrl() {
        return thirdPartyProfileImageUrl;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
