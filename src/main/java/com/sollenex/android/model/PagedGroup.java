package com.sollenex.android.model;

import java.util.Collection;

/**
 * A group that is one page of a longer list; there is more while the current page is below the
 * last.
 */
public class PagedGroup<T extends SnowBallType> extends Group<T> {
    private static final long serialVersionUID = 1L;

    private int currentPage;
    private int maxPage;

    public PagedGroup() {
        super();
    }

    /**
     * A null collection gives an empty page.
     */
    public PagedGroup(Collection<T> items) {
        super();
        if (items != null) {
            addAll(items);
        }
    }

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

    public boolean hasMore() {
        return currentPage < maxPage;
    }
}
