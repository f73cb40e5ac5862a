/*
 * Wraps a server reply carrying a like_config object and a success flag, both held in reference
 * types so that a missing key stays null.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LikeConfigInfo {
    @Expose
    @SerializedName("like_config")
    private LikeConfig likeConfig;

    @Expose
    private Boolean success;

    public LikeConfig getLikeConfig() {
        return likeConfig;
    }

    public void setLikeConfig(LikeConfig likeConfig) {
        this.likeConfig = likeConfig;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }
}
