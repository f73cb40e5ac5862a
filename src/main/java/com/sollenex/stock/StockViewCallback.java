package com.sollenex.stock;

import com.sollenex.android.commonui.widget.SNBFloatingActionMenu;
import com.sollenex.temp.stock.StockQuote;

/**
 * Callbacks between a stock page view and its host: menu alpha, the floating menu, quote binding,
 * refresh and tab selection.
 */
public interface StockViewCallback {

    void setMenuAlpha(float menuAlpha);

    void bindFloatingMenu(SNBFloatingActionMenu mFloatingMenu);

    /**
     * 更新行情
     */
    void updateQuote(boolean forceUpdate, StockQuote quote);


    /**
     * 是否绑定了股票行情数据
     */
    boolean isQuoteLoaded();

    void refreshQuote();

    /**
     * 当前页面显示
     */
    void onPageShown();

    /**
     * Return true if the target tab position is selected, otherwise false
     */
    boolean isTabSelected(int pos);
}
