package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

/**
 * The topic shown above a stock search result: its title (with '#'), the line under it and how many
 * discussions it has.
 */
public class SearchTag {

    @Expose
    private String title;
    @Expose
    private String reason;
    @Expose
    private int statusCount;

    public String getTitle() {
        return title;
    }

    public String getReason() {
        return reason;
    }

    public int getStatusCount() {
        return statusCount;
    }
}
