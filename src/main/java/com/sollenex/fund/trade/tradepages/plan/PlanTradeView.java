/*
 * Contract that PlanDirectBuyView implements for a plan trade screen: it takes a chosen channel,
 * trade info, the channel set and coupons, refreshes, and exposes its channel bar.
 */
package com.sollenex.fund.trade.tradepages.plan;

import com.sollenex.fund.commonlib.model.CouponItem;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.trade.ui.widget.TradeChannelBar;

import java.util.List;

public interface PlanTradeView {
    void setChannel(Object channel);

    void setTradeInfo(Object tradeInfo);

    void refresh();

    void setChannels(PayChannel payChannels);

    TradeChannelBar getChannelBar();

    void setCouponList(List<CouponItem> coupons);
}
