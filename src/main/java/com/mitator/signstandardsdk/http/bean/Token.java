package com.mitator.signstandardsdk.http.bean;

/**
 * An access token of the signing server; the answer of a request is AES-encrypted with a key
 * made from it (AESUtils.getKey).
 */
public class Token {
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}
