/*
 * Computes Williams %R over two window lengths for each bar, writing the short result into wr6 and
 * the long one into wr10. calculate reloads both periods and creates four fresh bounded queues,
 * one for highs and one for lows in each window. It pushes each bar's high and low in list order.
 * Once a window is full, it derives the value from that window's highest high, its lowest low and
 * the bar's close.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import android.util.Log;

import com.sollenex.android.stockchart.algorithm.settings.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.KlineData;

import java.util.List;

public class WrIndicator {
    private int shortPeriod = 6;
    private int longPeriod = 10;
    private LimitedSizeQueue highQueueShort;
    private LimitedSizeQueue lowQueueShort;
    private LimitedSizeQueue highQueueLong;
    private LimitedSizeQueue lowQueueLong;

    public void calculate(List<KlineData> stockDatas) {
        try {
            resetQueues();
            long start = System.currentTimeMillis();
            for (int i = 0; i < stockDatas.size(); i++) {
                KlineData stockData = stockDatas.get(i);
                this.highQueueShort.add(stockData.high);
                this.highQueueLong.add(stockData.high);
                this.lowQueueShort.add(stockData.low);
                this.lowQueueLong.add(stockData.low);

                // Bars before the window fills get null; with period 6 the first value appears at
                // index 5.
                if (i >= shortPeriod - 1) {
                    stockData.wr6 = RoundUtil.roundTo4Places(calcWr(this.highQueueShort, this.lowQueueShort, stockData));
                } else {
                    stockData.wr6 = null;
                }

                if (i >= longPeriod - 1) {
                    stockData.wr10 = RoundUtil.roundTo4Places(calcWr(this.highQueueLong, this.lowQueueLong, stockData));
                } else {
                    stockData.wr10 = null;
                }
            }
            Log.i("calculate", "end WRIndicator time:" + (System.currentTimeMillis() - start));
        } catch (Exception e) {
            Log.e("calculate", "calculate WRIndicator error", e);
        }


    }

    /**
     * The result is (highest high - close) * 100 / (highest high - lowest low). For example, high
     * 12, low 8 and close 9 give 3 * 100 / 4 = 75. A window whose high equals its low would divide
     * by zero, so that case returns 0.0.
     */
    private Double calcWr(LimitedSizeQueue higher, LimitedSizeQueue lower, KlineData stockData) {
        double maxH = higher.getHigh();
        double minL = lower.getLow();
        if (maxH == minL) {
            return 0.0;
        } else {
            return (maxH - stockData.close) * 100 / (maxH - minL);
        }
    }

    /**
     * Runs at the start of every calculate so that the windows never hold bars from an earlier
     * list.
     */
    private void resetQueues(){
        loadConfig();
        this.highQueueShort = new LimitedSizeQueue(shortPeriod);
        this.lowQueueShort = new LimitedSizeQueue(shortPeriod);
        this.highQueueLong = new LimitedSizeQueue(longPeriod);
        this.lowQueueLong = new LimitedSizeQueue(longPeriod);
    }

    private void loadConfig() {
        AlgorithmDetailBean.WrBean wrBean = AlgorithmSettings.getInstance().getWrBean();
        this.longPeriod = wrBean.getWrl().getValue();
        this.shortPeriod = wrBean.getWrs().getValue();
    }
}
