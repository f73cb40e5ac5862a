/*
 * Holds an OAuth token set read from JSON by Gson; nothing here sets the fields, so they stay null
 * or 0 unless deserialization fills them.
 */
package com.sollenex.gear.account.model;

import com.google.gson.annotations.Expose;

/**
 * The scope has no getter.
 */
public class OAuthToken {
    @Expose private String accessToken;
    @Expose private long expiresIn;
    @Expose private String refreshToken;
    @Expose private String scope;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
