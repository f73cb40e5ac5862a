/*
 * Computes Bollinger bands on closing prices: a middle line equal to the moving average over the
 * configured period, and upper and lower lines a multiplier number of standard deviations away.
 * Settings are reloaded and a fresh window is built on each calculate call. Bars before the window
 * fills get null for all three lines, and an exception is logged and stops the walk.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import android.util.Log;

import com.sollenex.android.stockchart.algorithm.settings.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.KlineData;

import java.util.List;

public class BollIndicator {

    private int period = 20;
    private int multiplier = 2;

    private LimitedSizeQueue priceQueue;

    public void calculate(List<KlineData> kLinesStack) {
        try {
            initQueues();

            long startTime = System.currentTimeMillis();

            for (int i = 0; i < kLinesStack.size(); i++) {
                KlineData kLine = kLinesStack.get(i);
                priceQueue.add(kLine.close);

                if (i >= period - 1) {
                    // The mean is rounded before the deviations are taken, so the bands are
                    // measured from the rounded middle line.
                    double mean = RoundUtil.roundTo4Places(priceQueue.getAvg(period));

                    double stdDev = 0.0D;
                    for (double price : priceQueue) {
                        double diff = price - mean;
                        stdDev += diff * diff;
                    }
                    // This is the population deviation: the squared differences are divided by
                    // period, not by period − 1.
                    stdDev = Math.sqrt(stdDev / period);


                    // multiplier is an int; for example, 2 puts the bands at mean ± 2σ.
                    double upperBand = mean + multiplier * stdDev;
                    double lowerBand = mean - multiplier * stdDev;

                    kLine.ub = upperBand;
                    kLine.lb = lowerBand;

                    kLine.md = mean;

                } else {
                    kLine.ub =null;
                    kLine.lb = null;

                    kLine.md = null;
                }
            }

            Log.i("calculate", "end BollIndicator time:" + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            Log.e("calculate", "calculate BollIndicator error", e);
        }
    }

    private void initQueues() {
        loadParams();
        priceQueue = new LimitedSizeQueue(this.period);
    }

    private void loadParams() {
        AlgorithmDetailBean.BollBean bollBean = AlgorithmSettings.getInstance().getBollBean();
        period = bollBean.getN().getValue();
        multiplier = bollBean.getK().getValue();
    }
}
