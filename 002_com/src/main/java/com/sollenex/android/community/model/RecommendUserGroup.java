package com.sollenex.android.community.model;

import java.util.ArrayList;

/**
 * A group of recommended users with the reason they are recommended.
 */
public class RecommendUserGroup {

    private String recommendReason;
    private ArrayList<User> list;

    public String getRecommendReason() {
        return recommendReason;
    }

    public ArrayList<User> getList() {
        return list;
    }
}
