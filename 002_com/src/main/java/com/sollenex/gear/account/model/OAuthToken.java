package com.sollenex.gear.account.model;

import com.google.gson.annotations.Expose;

/**
 * Only expiresIn is readable; the other fields have no getters.
 */
public class OAuthToken {
    @Expose private String accessToken;
    @Expose private long expiresIn;
    @Expose private String refreshToken;
    @Expose private String scope;

    public long getExpiresIn() {
        return expiresIn;
    }
}
