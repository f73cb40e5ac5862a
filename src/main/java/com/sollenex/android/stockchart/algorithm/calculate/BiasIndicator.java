/*
 * Computes three bias values per bar: how far the close sits from the moving average of recent
 * closes, as a percentage, for the configured short, mid and long periods. Each calculate call
 * reloads the periods, builds three fresh windows and pushes every close into all of them. A bar
 * gets a value only once the matching window holds a full period; otherwise it gets null. An
 * exception is logged and ends the walk.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import android.util.Log;

import com.sollenex.android.stockchart.algorithm.settings.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.KlineData;

import java.util.List;

public class BiasIndicator {

    private int shortPeriod = 6;
    private int midPeriod = 12;
    private int longPeriod = 24;

    private LimitedSizeQueue shortQueue;
    private LimitedSizeQueue midQueue;
    private LimitedSizeQueue longQueue;

    public void calculate(List<KlineData> kLinesStack) {
        try {
            initQueues();

            long startTime = System.currentTimeMillis();

            for (int i = 0; i < kLinesStack.size(); i++) {
                final KlineData kLine = kLinesStack.get(i);
                shortQueue.add(kLine.close);
                midQueue.add(kLine.close);
                longQueue.add(kLine.close);

                if (i >= shortPeriod - 1) {
                    kLine.bias1 = biasOf(shortQueue,shortPeriod);
                } else {
                    kLine.bias1 = null;
                }

                if (i >= midPeriod - 1) {
                    kLine.bias2 = biasOf(midQueue,midPeriod);
                } else {
                    kLine.bias2 = null;
                }
                if (i >= longPeriod - 1) {
                    kLine.bias3 = biasOf(longQueue,longPeriod);
                } else {
                    kLine.bias3 = null;
                }

            }

            Log.i("calculate", "end BIASIndicator time:" + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            Log.e("calculate", "calculate BIASIndicator error", e);
        }
    }

    private void initQueues() {
        loadParams();
        shortQueue = new LimitedSizeQueue(shortPeriod);
        midQueue = new LimitedSizeQueue(midPeriod);
        longQueue = new LimitedSizeQueue(longPeriod);
    }

    /**
     * Uses the newest close as the current price: bias = (last − mean) / mean × 100, rounded to
     * four places. Example: period 6 and closes 10, 10, 10, 10, 10, 12 give a mean of 10.3333 and
     * a bias of 16.129.
     */
    private Double biasOf(LimitedSizeQueue queue, int period){
        // getAvg(period) divides by period, so the size check makes sure the window is full before
        // averaging.
        if (queue.size() >= period && period > 0) {
            Double mean = queue.getAvg(period);
            return RoundUtil.roundTo4Places((queue.getLast() - mean) / mean * 100);
        } else {
            return null;
        }
    }

    private void loadParams() {
        AlgorithmDetailBean.BiasBean biasBean = AlgorithmSettings.getInstance().getBiasBean();

        shortPeriod = biasBean.getB1().getValue();
        midPeriod = biasBean.getB2().getValue();
        longPeriod = biasBean.getB3().getValue();
    }

}
