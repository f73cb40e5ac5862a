/*
 * A pull-to-refresh list whose refreshable view is an inner HorizontalPortfolioListView subclass
 * that also acts as a CustomEmptyViewHandler. The inner list drops item clicks that land on header
 * or footer rows. The outer view reads context-menu info from the inner list.
 */
package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

import com.sollenex.android.common.widget.ptr.CustomEmptyViewHandler;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;

public class NewPortfolioListView extends SNBPullToRefreshListView {

	class NewPortfolioInnerListView extends HorizontalPortfolioListView implements CustomEmptyViewHandler {

        public NewPortfolioInnerListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
		public void setEmptyView(View emptyView) {
			super.setEmptyView(emptyView);
		}

		@Override
		public void setCustomEmptyView(View emptyView) {
			// Same effect as setEmptyView, exposed through CustomEmptyViewHandler.
			super.setEmptyView(emptyView);
		}

		@Override
		public ContextMenu.ContextMenuInfo getContextMenuInfo() {
			return super.getContextMenuInfo();
		}

        // Clicks on header and footer views are ignored.
        @Override
        public boolean performItemClick(View view, int position, long id) {
            // The position is shifted by one before the bounds test. With one header, position 0
            // becomes 1, which is not above getHeaderViewsCount(), so the click is dropped. With
            // getCount() 10 and one footer, position 9 becomes 10, which is above 9, so that click
            // is dropped too.
            int adapterPosition = position + 1;
            if(adapterPosition <= getHeaderViewsCount()){
                return false;
            }else if(adapterPosition > getCount()-getFooterViewsCount()){
                return false;
            }else{
                return super.performItemClick(view, position, id);
            }
        }
    }

    public NewPortfolioListView(Context context) {
        super(context);
    }

    public NewPortfolioListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new NewPortfolioInnerListView(context, attrs);
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // The cast holds because createRefreshableView always builds a NewPortfolioInnerListView.
        return ((NewPortfolioInnerListView) getRefreshableView()).getContextMenuInfo();
    }
}
