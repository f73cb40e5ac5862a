// Stand-in for the Weibo SDK (com.sina.weibo.sdk), whose served AAR needs a native library built
// for Android only. Weibo is not on this device: nothing is registered and no sign-in succeeds.
// No token is ever made here.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String uid;
    private String accessToken;
    private String refreshToken;
    private long expiresTime;

    public String getUid() {
        return uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
