/*
 * Gson model of a user signature reply; of its four fields only the signature and screen name have
 * getters.
 */
package com.sollenex.android.live.biz.im.model;

import com.google.gson.annotations.Expose;

public class UserSig {
    @Expose
    private int expireTime;
    @Expose
    private String screenName;
    @Expose
    private String userId;
    @Expose
    private String userSig;

    public String getUserSig() {
        return userSig;
    }

    public String getScreenName() {
        return screenName;
    }

}
