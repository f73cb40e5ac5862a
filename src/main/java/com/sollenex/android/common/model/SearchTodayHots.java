package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

/**
 * One of today's hot items (the timeline's today-hots card and the search page's cache): its title,
 * where a tap leads (targetUrl), its category (1 a topic, 0 and 2 an article) and its search tag
 * (1 new, 2 hot, 3 recommended).
 */
public class SearchTodayHots {

    @Expose
    private String title;
    @Expose
    private String targetUrl;
    @Expose
    private int category;
    @Expose
    private int searchTag;

    public String getTitle() {
        return title;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public int getCategory() {
        return category;
    }

    public int getSearchTag() {
        return searchTag;
    }
}
