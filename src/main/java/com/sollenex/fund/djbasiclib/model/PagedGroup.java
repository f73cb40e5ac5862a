package com.sollenex.fund.djbasiclib.model;

import java.util.ArrayList;

/**
 * One page of a paged list reply: the items, plus the page number, the last page and the total
 * count that the server sent with them.
 */
public class PagedGroup<T> extends ArrayList<T> {
    public String mContent;
    private int currentPage;
    private int maxPage;
    private int totalCount;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getMaxPage() {
        return maxPage;
    }

    public void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
