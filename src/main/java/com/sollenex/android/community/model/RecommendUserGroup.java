package com.sollenex.android.community.model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A group of recommended users with the reason they are recommended.
 */
public class RecommendUserGroup {

    @SerializedName("recommend_reason")
    private String recommendReason;
    private ArrayList<User> list;

    public String getRecommendReason() {
        return recommendReason;
    }

    public ArrayList<User> getList() {
        return list;
    }
}
