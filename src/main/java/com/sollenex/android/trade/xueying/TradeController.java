package com.sollenex.android.trade.xueying;

import com.sollenex.xueying.trade.base.TradeStateProvider;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;

/**
 * What the trade module may do while its service is being wound down (the degraded rank from the
 * remote config): under any degrading no new order is placed or changed, and once fully degraded
 * not even a cancel is sent.
 */
public class TradeController implements TradeStateProvider {

    @Override
    public boolean isTradeEnabled() {
        return !XYTradeStorageHelp.isRankDegraded();
    }

    @Override
    public boolean isEditable() {
        return !XYTradeStorageHelp.isRankDegraded();
    }

    @Override
    public boolean isCancelable() {
        return !XYTradeStorageHelp.isRankFullyDegraded();
    }
}
