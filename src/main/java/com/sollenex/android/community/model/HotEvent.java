package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A hot event (hashtag) with its text and the number of statuses.
 */
public class HotEvent {

    @Expose
    private String tag;
    @Expose
    private String content;
    @Expose
    @SerializedName("status_count")
    private int statusCount;

    public HotEvent() {
    }

    public String getTag() {
        return tag;
    }

    public String getContent() {
        return content;
    }

    public int getStatusCount() {
        return statusCount;
    }

}
