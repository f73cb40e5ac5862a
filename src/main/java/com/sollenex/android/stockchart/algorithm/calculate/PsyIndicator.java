/*
 * Computes the psychological line per bar (the share of recent bars whose change is positive, as a
 * percentage) plus its moving average. Each calculate call reloads both periods and builds fresh
 * windows. psyValue fills the change window and pushes each result into the average window, so
 * psyMaAt must run after it for the same bar.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import android.util.Log;

import com.sollenex.android.stockchart.algorithm.settings.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.KlineData;

import java.util.List;

public class PsyIndicator {

    private int psyPeriod = 12;
    private int psyMaPeriod = 6;

    private LimitedSizeQueue psyMaQueue;
    private LimitedSizeQueue upDayQueue;

    public void calculate(List<KlineData> kLinesStack) {
        try {
            initQueues();

            long startTime = System.currentTimeMillis();

            for (int i = 0; i < kLinesStack.size(); i++) {

                final KlineData kLine = kLinesStack.get(i);
                final Double psyValue = psyValue(i, kLine);
                final Double psymaValue = psyMaAt(i);

                kLine.psy = psyValue == null ? null : RoundUtil.roundTo4Places(psyValue);
                kLine.psyma = psymaValue == null ? null : RoundUtil.roundTo4Places(psymaValue);

            }

            Log.i("calculate", "end PSYIndicator time:" + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            Log.e("calculate", "calculate PSYIndicator error", e);
        }
    }

    private Double psyValue(int index, KlineData kLine) {

        // The first bar adds no change, but a 0 is still pushed so the average window holds one
        // value per bar.
        if (index == 0) {
            psyMaQueue.add(0.0D);
            return 0.0D;
        }

        upDayQueue.add(kLine.chg);

        int upDays = 0;
        for (Double change : upDayQueue) {
            if (change > 0) {
                upDays++;
            }
        }
        // Divides by psyPeriod, not by the number of changes held, so early values are scaled
        // down. Example: period 12 with 3 rises among 4 changes gives 25.
        double psyValue = upDays / (double) psyPeriod * 100.0D;

        psyMaQueue.add(psyValue);

        return psyValue;
    }

    private Double psyMaAt(int index) {

        // Every bar, including the first, adds to the average window, so the window is full from
        // this index on.
        if (index < psyMaPeriod - 1) {
            return null;
        }

        return psyMaQueue.getAvg();
    }

    private void initQueues() {
        loadParams();

        psyMaQueue = new LimitedSizeQueue(psyMaPeriod);
        upDayQueue = new LimitedSizeQueue(psyPeriod);
    }

    private void loadParams() {
        AlgorithmDetailBean.PsyBean psyBean = AlgorithmSettings.getInstance().getPsyBean();
        psyPeriod = psyBean.getPsy().getValue();
        psyMaPeriod = psyBean.getPsyMa().getValue();
    }
}
