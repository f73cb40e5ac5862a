package com.sollenex.temp;

/**
 * Fragment base for pages a host (tab bar, pager) can ask to refresh or scroll back to the top.
 * Each hook does nothing by default; pages override the ones they support.
 */
public abstract class Refreshable extends AppBaseFragment {

    /** The key the tab host knows this page by ("trade", "quote"). */
    private String pageKey;

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    public String getPageKey() {
        return pageKey;
    }

    /** Reloads the page's data. */
    public void refresh() {
    }

    /** Scrolls the page's content back to its top. */
    public void onScrollToTop() {
    }

    /** Called when the tab showing this page is selected again. */
    public void onTabReselected() {
    }

    /** Refreshes the page shown in this fragment's own pager, if any. */
    public void refreshCurrentFragment() {
    }

    /** Refreshes the current page of this fragment's pager, if any. */
    public void refreshCurrentPage() {
    }
}
