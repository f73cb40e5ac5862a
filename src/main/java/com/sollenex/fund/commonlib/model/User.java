/*
 * Plain bean with getters and setters; through @SerializedName, Gson maps the JSON keys
 * access_token and refresh_token onto the camelCase fields, while id and uid use their own field
 * names.
 */
package com.sollenex.fund.commonlib.model;

import com.google.gson.annotations.SerializedName;

/**
 * The fund login: uid and its tokens (from the login answer or the login cookies).
 */
public class User {
    /**
     * Boxed, so it stays null until setId is called.
     */
    private Long id;
    private String uid;
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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
}
