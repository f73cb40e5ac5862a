package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A page of followers, with the total count.
 */
public class FollowerUserGroup {

    @Expose
    private int totalCount;

    public FollowerUserGroup() {
    }

    public int getTotalCount() {
        return totalCount;
    }

}
