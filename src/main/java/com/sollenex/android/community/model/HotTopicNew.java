package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A hot topic of the search page: its title and the page it opens.
 */
public class HotTopicNew {

    @Expose
    private String title;
    @Expose
    private String url;

    public HotTopicNew() {
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

}
