/*
 * Contract for a plan view built on holdings: it exposes its trans button and chosen holding,
 * accepts holding selection, trade and channel detail data, and refreshes.
 */
package com.sollenex.fund.trade.tradepages.plan;

import android.widget.Button;

import com.sollenex.fund.commonlib.model.trade.TradeAccountHolding;

public interface PlanHoldingView{
    Button getBtnTrans();
    TradeAccountHolding.Holding getCurrTransChannel();
    void setSelectedHolding(TradeAccountHolding.Holding currTransChannel);
    void setTradeInfo(Object tradeInfo);
    void setTransChannelDetailInfo(Object tradeInfo);
    void refresh();
    void selectHolding(TradeAccountHolding.Holding transHolding);
}
