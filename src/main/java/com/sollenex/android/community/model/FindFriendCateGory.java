package com.sollenex.android.community.model;

/**
 * A category of the find-people screen: its id and its tab title.
 */
public class FindFriendCateGory {

    private int category;
    private String name;

    public int getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }
}
