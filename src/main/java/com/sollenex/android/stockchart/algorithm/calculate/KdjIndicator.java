/*
 * Computes the stochastic K, D and J lines for each bar. Highs and lows go into two windows of
 * nPeriod bars. From the second bar on, the raw value of the close against the window's highest
 * high and lowest low is smoothed into K, and K is then smoothed into D; each line carries its
 * previous value in a field. J is derived from both, and all three are rounded and stored on every
 * bar. An exception is logged and stops the walk.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import android.util.Log;

import com.sollenex.android.stockchart.algorithm.settings.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.KlineData;

import java.util.Collections;
import java.util.List;

public class KdjIndicator {

    private final double scale = 100.0D;
    private final String kLabel = "K";
    private final String dLabel = "D";


    private Integer nPeriod = 9;
    private Integer m1Period = 3;
    private Integer m2Period = 3;


    /**
     * K and D start at 100, so the first bar reads 100/100/100. initQueues resets them, so
     * every calculate call starts again from 100.
     */
    private double kValue = 100.0D;
    private double dValue = 100.0D;


    private LimitedSizeQueue highQueue;
    private LimitedSizeQueue lowQueue;

    public void calculate(List<KlineData> kLines) {
        try {
            initQueues();

            long startTime = System.currentTimeMillis();

            for (int i = 0; i < kLines.size(); i++) {
                KlineData kLine = kLines.get(i);

                highQueue.add(kLine.high);
                lowQueue.add(kLine.low);

                // The first bar skips smoothing and keeps the reset values. Later bars use
                // whatever the windows hold, even before they fill.
                if (i >= 1) {
                    double k = smoothByM1(kValue, stochasticRsv(
                                    Collections.max(highQueue), Collections.min(lowQueue), kLine.close)
                    );

                    kValue = k;

                    double d = smoothByM2(dValue, k);
                    dValue = d;

                }

                double j = computeJ(kValue, dValue);


                kLine.kdjk = RoundUtil.roundTo4Places(kValue);
                kLine.kdjd = RoundUtil.roundTo4Places(dValue);
                kLine.kdjj = RoundUtil.roundTo4Places(j);
            }

            Log.i("calculate", "end KDJIndicator time:" + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            Log.e("calculate", "calculate KDJIndicator error", e);
        }
    }

    private double smoothByM1(Double previous, Double current) {
        // Weighted carry-over. Example: with m1Period 3, a previous K of 100 and an RSV of 40, K =
        // 100 × 2/3 + 40/3 = 80.
        return previous * (m1Period - 1) / m1Period + current * 1.0D / m1Period;
    }

    private double smoothByM2(double previous, double current) {
        return previous * (m2Period - 1) / m2Period + current * 1.0D / m2Period;
    }

    private double stochasticRsv(double highMax, double lowMin, double closingValue) {
        // When the window's high equals its low and the close matches them, 0/0 gives NaN, which
        // is replaced with 0.
        double rsv = (closingValue - lowMin) * scale / (highMax - lowMin);
        return Double.isNaN(rsv) ? 0.0D : rsv;
    }

    private void initQueues() {
        loadParams();

        kValue = 100.0D;
        dValue = 100.0D;

        highQueue = new LimitedSizeQueue(nPeriod);
        lowQueue = new LimitedSizeQueue(nPeriod);
    }

    private void loadParams() {
        AlgorithmDetailBean.KdjBean kdjBean = AlgorithmSettings.getInstance().getKdjBean();

        nPeriod = kdjBean.getN().getValue();
        m1Period = kdjBean.getM1().getValue();
        m2Period = kdjBean.getM2().getValue();
    }

    private double computeJ(double kLine, double dLine) {
        // Example: K 80 and D 93.3333 give J = 240 − 186.6667 = 53.3333. J can fall outside the
        // 0–100 range.
        return (kLine * 3.0D) - (dLine * 2.0D);
    }

}
