package com.sollenex.android.community.timeline;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.sollenex.android.R;

/**
 * The load-more row of the community timelines: a spinner while the next page loads, a retry text
 * when it failed and an end text after the last page.
 */
public class TimelineLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.timeline_load_more_view;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
