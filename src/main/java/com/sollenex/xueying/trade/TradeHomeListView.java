/*
 * A pull-to-refresh list whose inner list is a HeaderFooterListView. Context-menu info is read
 * from that inner list, and item clicks on header or footer rows are dropped. The inner list also
 * accepts a custom empty view by passing it to setEmptyView.
 */
package com.sollenex.xueying.trade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.ptr.CustomEmptyViewHandler;
public class TradeHomeListView extends SNBPullToRefreshListView {

    public TradeHomeListView(Context context) {
        super(context);
    }

    public TradeHomeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new HeaderFooterListView(context, attrs);
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // Context-menu info is recorded by the inner list, so it is read from the refreshable view
        // rather than from this wrapper.
        return ((HeaderFooterListView) getRefreshableView()).getContextMenuInfo();
    }

    class HeaderFooterListView extends HVListView implements CustomEmptyViewHandler {

        public HeaderFooterListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View view) {
            super.setEmptyView(view);
        }

        @Override
        public void setCustomEmptyView(View view) {
            super.setEmptyView(view);
        }

        @Override
        public ContextMenu.ContextMenuInfo getContextMenuInfo() {
            return super.getContextMenuInfo();
        }

        /**
         * Accepts positions from getHeaderViewsCount() up to getCount() - getFooterViewsCount() -
         * 1. Example: with 1 header, 2 footers and 10 rows in all, positions 1 to 7 reach super,
         * while 0, 8 and 9 return false.
         */
        @Override
        public boolean performItemClick(View view, int position, long id) {
            // ignore clicks on header and footer rows
            if (position + 1 > getHeaderViewsCount() && position + 1 <= getCount() - getFooterViewsCount()) {
                return super.performItemClick(view, position, id);
            }
            return false;
        }
    }
}
