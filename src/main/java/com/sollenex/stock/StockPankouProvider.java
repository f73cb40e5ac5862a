package com.sollenex.stock;

import com.sollenex.temp.stock.StockTradePankou;

/**
 * Interface to provide pankou
 */
public interface StockPankouProvider {
    /**
     * 加载盘口数据
     */
    void loadPankou();

    /**
     * 清除盘口数据的展示
     */
    void clearPankou();

    /**
     * Per its doc, clearPankou clears only the display, so this may still return data after it.
     */
    StockTradePankou getPankou();


}
