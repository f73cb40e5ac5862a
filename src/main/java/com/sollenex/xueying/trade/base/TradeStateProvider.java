/*
 * Read-only flags for trading, editing and cancelling; ThemeManager keeps one as its controller.
 */
package com.sollenex.xueying.trade.base;

public interface TradeStateProvider {
    /**
     * 是否可交易
     */
    boolean isTradeEnabled();

    /**
     * 是否可编辑
     */
    boolean isEditable();

    /**
     * 是否可撤销
     */
    boolean isCancelable();
}
