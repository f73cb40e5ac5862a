package com.sollenex.android.trade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.xueying.trade.HVListView;

/**
 * The pull-to-refresh list of a broker account's holdings (an HVListView, whose rows scroll
 * sideways together); its top edge can fade like a shadow when the list is scrolled under a header.
 */
public class TradePositionListView extends SNBPullToRefreshListView {

    public TradePositionListView(Context context) {
        super(context);
    }

    public TradePositionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The holdings scroll sideways too: the inner list is xueying's HVListView. */
    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new HVListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    public void setShadowVisible(boolean visible) {
        getRefreshableView().setVerticalFadingEdgeEnabled(visible);
    }
}
