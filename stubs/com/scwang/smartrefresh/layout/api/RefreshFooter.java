/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh:SmartRefreshLayout), which no registry serves. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {

    /** Shows the footer's no-more-data look; returns whether the footer has one. */
    boolean setNoMoreData(boolean noMoreData);
}
