package com.sollenex.android.stockchart.event.handler;

import com.sollenex.android.stockchart.fragment.StockChartFragment;

/**
 * 图表事件处理接口
 */
public interface ChartEventHandler {
    /**
     * 图表事件处理回调
     *
     * @param chartFragment 事件相关图表
     */
    void onChartEvent(StockChartFragment chartFragment);
}
