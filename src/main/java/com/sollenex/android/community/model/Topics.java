package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A topic of the hashtag search with its status count.
 */
public class Topics {

    @Expose
    private String name;
    @Expose
    private int count;

    public Topics() {
    }

    public Topics(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

}
