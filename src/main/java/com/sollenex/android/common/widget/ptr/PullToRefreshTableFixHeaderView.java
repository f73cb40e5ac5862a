/*
 * Wraps a TableFixHeaders table in the pull-to-refresh header; a pull starts when the table view's
 * scroll offset is 0.
 */
package com.sollenex.android.common.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;

import com.sollenex.android.commonui.widget.tablefixheaders.TableFixHeaders;

/**
 * A TableFixHeaders table that refreshes when pulled down at its top.
 */
public class PullToRefreshTableFixHeaderView extends PullToRefreshBase<TableFixHeaders> {

    public PullToRefreshTableFixHeaderView(Context context) {
        super(context);
    }

    public PullToRefreshTableFixHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected TableFixHeaders createRefreshableView(Context context, AttributeSet attrs) {
        return new TableFixHeaders(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return refreshableView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // The table never counts as scrolled to its end.
        return false;
    }
}
