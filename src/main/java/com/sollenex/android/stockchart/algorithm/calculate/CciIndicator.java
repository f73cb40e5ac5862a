/*
 * Computes the commodity channel index for each bar from its typical price, the mean of high, low
 * and close, over the configured period. The window of typical prices is rebuilt on each calculate
 * call. Bars before it fills get null, and an exception is logged and stops the walk.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import android.util.Log;

import com.sollenex.android.stockchart.algorithm.settings.AlgorithmSettings;
import com.sollenex.android.stockchart.model.KlineData;

import java.util.List;

public class CciIndicator {

    private int period = 14;
    private final double factor = 0.015D;

    private LimitedSizeQueue typicalQueue;

    public void calculate(List<KlineData> kLinesStack) {
        try {
            initQueues();

            long startTime = System.currentTimeMillis();

            for (int i = 0; i < kLinesStack.size(); i++) {
                final KlineData o = kLinesStack.get(i);
                typicalQueue.add(typicalPrice(o));

                if (i >= period - 1) {
                    double todayTypicalPrice = typicalQueue.getLast();
                    double avgTypicalPrice = typicalQueue.getAvg();

                    double meanDeviation = 0.0D;
                    for (double price : typicalQueue) {
                        meanDeviation += Math.abs(price - avgTypicalPrice);
                    }

                    // This is the mean absolute deviation around the window average. The window is
                    // full here, so dividing by period matches its size.
                    meanDeviation /= period;

                    // A flat window has zero deviation and gets 0 instead of a division by zero.
                    // Example: period 3 with typical prices 10, 11, 12 gives an average of 11, a
                    // deviation of 0.6667, and a CCI of (12 − 11) / 0.6667 / 0.015 = 100.
                    double cci = meanDeviation != 0.0D ? (todayTypicalPrice - avgTypicalPrice) / meanDeviation / factor : 0;

                    o.cci = RoundUtil.roundTo4Places(cci);
                } else {
                    o.cci = null;
                }
            }


            Log.i("calculate", "end CCIIndicator time:" + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            Log.e("calculate", "calculate CCIIndicator error", e);
        }
    }

    private double typicalPrice(KlineData kLine) {
        return (kLine.high + kLine.low + kLine.close) / 3.0D;
    }

    private void initQueues() {
        loadParams();
        typicalQueue = new LimitedSizeQueue(period);
    }

    private void loadParams() {
        period = AlgorithmSettings.getInstance().getCciBean().getCcin().getValue();
    }

}
