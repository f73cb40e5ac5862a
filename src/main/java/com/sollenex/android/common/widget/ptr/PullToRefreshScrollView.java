/*
 * Wraps a ScrollView in the pull-to-refresh header and sends any other child added to this layout
 * into the scroll view; a pull starts only at scroll 0.
 */
package com.sollenex.android.common.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A ScrollView that refreshes when pulled down at its top.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context, attrs);
    }

    /** The content a layout gives it goes into the scroll view, which scrolls it. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The base constructor adds the header while refreshableView is still null and then adds
        // the scroll view itself, so both of these reach this layout.
        if (refreshableView != null && child != refreshableView) {
            refreshableView.addView(child, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        return refreshableView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View child = refreshableView.getChildAt(0);
        // The view is at its end once the scroll reaches content height minus viewport height,
        // e.g. with 1500 content and a 1000 viewport, scrollY 500 or more. With no content it
        // counts as at the end.
        return child == null || refreshableView.getScrollY() >= child.getHeight() - refreshableView.getHeight();
    }
}
