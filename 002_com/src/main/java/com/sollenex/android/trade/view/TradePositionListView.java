package com.sollenex.android.trade.view;

import android.content.Context;
import android.util.AttributeSet;

import com.sollenex.android.common.widget.SNBPullToRefreshListView;

/**
 * The pull-to-refresh list of a broker account's holdings; its top edge can fade like a shadow
 * when the list is scrolled under a header.
 */
public class TradePositionListView extends SNBPullToRefreshListView {

    public TradePositionListView(Context context) {
        super(context);
    }

    public TradePositionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShadowVisible(boolean visible) {
        getRefreshableView().setVerticalFadingEdgeEnabled(visible);
    }
}
