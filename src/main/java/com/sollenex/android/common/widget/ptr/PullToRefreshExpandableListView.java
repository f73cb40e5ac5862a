/*
 * Puts an ExpandableListView under the pull-to-refresh header and passes the inner list's context
 * menu info out through the wrapper.
 */
package com.sollenex.android.common.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that refreshes when pulled down at its top.
 */
public class PullToRefreshExpandableListView extends PullToRefreshAdapterViewBase<ExpandableListView> {

    private static class InternalExpandableListView extends ExpandableListView {

        InternalExpandableListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * View declares getContextMenuInfo protected; overriding it as public lets the wrapper
         * call it on this inner view.
         */
        @Override
        public ContextMenu.ContextMenuInfo getContextMenuInfo() {
            return super.getContextMenuInfo();
        }
    }

    public PullToRefreshExpandableListView(Context context) {
        super(context);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        ExpandableListView listView = new InternalExpandableListView(context, attrs);
        // Gives the inner list the platform list id, so lookups by that id find it.
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // The cast holds as long as createRefreshableView builds the inner type.
        return ((InternalExpandableListView) refreshableView).getContextMenuInfo();
    }
}
