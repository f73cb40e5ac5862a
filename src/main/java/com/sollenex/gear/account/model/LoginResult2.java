/*
 * Maps a login reply from JSON through Gson: token fields, a nested UserInfo2 user, third-party
 * profile data and risk flags. Most fields have a getter, while scope and telephoneBinded show up
 * only in toString. A key missing from the JSON leaves its field at the Java default of null, 0 or
 * false.
 */
package com.sollenex.gear.account.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResult2 {
    @Expose private long userState;
    /**
     * Boolean here, while CheckNameResult maps the same login_success key to a String.
     */
    @Expose @SerializedName("login_success") private boolean loginSuccess; //是否登录成功
    @Expose private int darkness;
    @Expose private String idToken;
    @Expose private String accessToken;
    @Expose private long expiresIn;
    @Expose private String scope;
    @Expose private String refreshToken;
    @Expose @SerializedName("thirdparty_screen_name")
    private String thirdPartyScreenName;
    @Expose @SerializedName("thirdparty_profile_image_url")
    private String thirdPartyProfileImageUrl;
    @Expose @SerializedName("has_security_risk")
    private boolean hasSecurityRisk;
    @Expose private String telephoneBinded;
    @Expose private UserInfo2 user;

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public UserInfo2 getUser() {
        return user;
    }

    public boolean isLoginSuccess() {
        return loginSuccess;
    }

    public String getThirdPartyScreenName() {
        return thirdPartyScreenName;
    }

    public String getThirdPartyProfileImageUrl() {
        return thirdPartyProfileImageUrl;
    }

    public boolean isHasSecurityRisk() {
        return hasSecurityRisk;
    }

    /**
     * True only when userState equals exactly 110002; any other value, including 0 when the key is
     * missing, yields false.
     */
    public boolean isUserStateNormal() {
        return userState == 110002L;
    }

    public int getDarkness() {
        return darkness;
    }

    public String getIdToken() {
        return idToken;
    }

    @Override
    public String toString() {
        // Labels the output LoginResult and omits darkness and idToken.
        return "LoginResult{" +
            "accessToken='" + accessToken + '\'' +
            ", expiresIn=" + expiresIn +
            ", refreshToken='" + refreshToken + '\'' +
            ", user=" + user +
            ", scope='" + scope + '\'' +
            ", userState=" + userState +
            ", telephoneBinded='" + telephoneBinded + '\'' +
            ", loginSuccess=" + loginSuccess +
            ", thirdPartyScreenName='" + thirdPartyScreenName + '\'' +
            ", thirdPartyProfileImageUrl='" + thirdPartyProfileImageUrl + '\'' +
            ", hasSecurityRisk='" + hasSecurityRisk + '\'' +
            '}';
    }
}
