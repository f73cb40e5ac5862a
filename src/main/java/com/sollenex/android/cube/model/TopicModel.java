package com.sollenex.android.cube.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

/**
 * A topic (hash tag) of the search results: its name, whether it is hot, how often it was read
 * (a ready text) and how many statuses discuss it.
 */
public class TopicModel {

    @Expose
    private String tag;
    @Expose
    private boolean hot;
    @Expose
    @SerializedName("read_count")
    private String readCount;
    @Expose
    @SerializedName("status_count")
    private int statusCount;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public String getReadCount() {
        return readCount;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    public int getStatusCount() {
        return statusCount;
    }

    public void setStatusCount(int statusCount) {
        this.statusCount = statusCount;
    }
}
