package com.sollenex.android.cube.model;

import com.google.gson.annotations.SerializedName;
import com.sollenex.android.community.model.User;

/**
 * A cube recommended to follow: the cube, its owner, whether the user already follows it and why
 * it is recommended.
 */
public class RecommendCube {
    private Cube cube;
    private User owner;
    @SerializedName("has_exist")
    private boolean hasExist;
    @SerializedName("recommend_reason")
    private String recommendReason;

    public Cube getCube() {
        return cube;
    }

    public User getOwner() {
        return owner;
    }

    public boolean isHasExist() {
        return hasExist;
    }

    public String getRecommendReason() {
        return recommendReason;
    }
}
