package com.sollenex.xueying.trade.bundle;

import com.sollenex.android.client.Liveness;

/**
 * The screen that holds a trade list (TradeHomeFragment): the list sections bind their requests to
 * its client host, skip polls while it disables refreshing and end its pull-to-refresh when data
 * arrives.
 */
public interface OrderBundleHost {

    Liveness getClientHost();

    boolean isRefreshDisabled();

    void finishRefresh();
}
