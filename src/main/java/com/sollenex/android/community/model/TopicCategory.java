/*
 * Holds the id and name of one topic-search category, filled by Gson through the exposed fields or
 * built with the two-argument constructor; there are no setters afterwards.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A category of the topic search.
 */
public class TopicCategory {

    @Expose
    private int id;
    @Expose
    private String name;

    public TopicCategory() {
    }

    public TopicCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
