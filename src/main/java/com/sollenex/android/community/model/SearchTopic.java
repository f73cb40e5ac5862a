/*
 * Gson fills the three fields from JSON, mapping image_url to imageUrl. There are no setters, so a
 * parsed topic keeps what the response held, and count is 0 when the key is absent.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A topic found by the topic search.
 */
public class SearchTopic {

    @Expose
    private String name;
    @Expose
    private int count;
    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    public SearchTopic() {
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getImageUrl() {
        return imageUrl;
    }

}
