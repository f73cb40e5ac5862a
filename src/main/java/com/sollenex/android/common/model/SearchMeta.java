package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

/**
 * The "meta" of one group of a search result: how many were found, the page shown and the last
 * page, and the query id that the next page of discussions is asked with.
 */
public class SearchMeta {

    @Expose
    private int count;
    @Expose
    private int page;
    @Expose
    private int maxPage;
    @Expose
    private long queryId;

    public int getCount() {
        return count;
    }

    public int getPage() {
        return page;
    }

    public int getMaxPage() {
        return maxPage;
    }

    public long getQueryId() {
        return queryId;
    }
}
