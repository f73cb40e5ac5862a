/*
 * Puts a ListView under the pull-to-refresh header and passes the inner list's context menu info
 * out through the wrapper.
 */
package com.sollenex.android.common.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.widget.ListView;

/**
 * A ListView that refreshes when pulled down at its top.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    /** The inner list, with its context menu info made reachable for the wrapper. */
    protected class InternalListView extends ListView {

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * This public override of View's protected method lets the wrapper reach the inner list's
         * menu info.
         */
        @Override
        public ContextMenu.ContextMenuInfo getContextMenuInfo() {
            return super.getContextMenuInfo();
        }
    }

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new InternalListView(context, attrs);
        // The platform list id lets lookups by that id reach the inner list.
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // A subclass whose createRefreshableView builds another ListView type gets null here
        // instead of a failed cast.
        return refreshableView instanceof InternalListView
                ? ((InternalListView) refreshableView).getContextMenuInfo() : null;
    }
}
