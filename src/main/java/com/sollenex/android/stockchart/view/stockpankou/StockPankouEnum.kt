package com.sollenex.android.stockchart.view.stockpankou

/**
 * 文件描述：股票盘口视图
 */
public enum class StockPankouEnum{
    /**
     * Modes of the pankou panel; reordering them changes each ordinal.
     */
    WUDANG, // 五档
    LARGEORDER, // 大单
    PRICEPOINTS //价格定点
}
