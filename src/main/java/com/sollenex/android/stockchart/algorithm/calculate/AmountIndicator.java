/*
 * Computes two simple moving averages of each bar's traded amount, over the configured short and
 * long periods, and stores them on the bars as maAmount1 and maAmount2. Each calculate call
 * reloads both periods from the shared settings, builds fresh windows, and walks the bars in list
 * order. A bar reached before its window fills gets null. An exception is logged and stops the
 * walk, so later bars keep their old values.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import android.util.Log;

import com.sollenex.android.stockchart.algorithm.settings.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.KlineData;

import java.util.List;

public class AmountIndicator {

    private int shortPeriod = 5;
    private int longPeriod = 10;

    private AmountLimitedSizeQueue amountShortQueue;
    private AmountLimitedSizeQueue amountLongQueue;

    /**
     * Must run before any add. calculate calls it first, so every run starts from empty windows.
     */
    public void initQueues() {
        loadParams();
        amountShortQueue = new AmountLimitedSizeQueue(shortPeriod);
        amountLongQueue = new AmountLimitedSizeQueue(longPeriod);
    }

    private void loadParams() {
        AlgorithmDetailBean.AmountBean amountBean = AlgorithmSettings.getInstance().getAmountBean();

        shortPeriod = amountBean.getA1().getValue();
        longPeriod = amountBean.getA2().getValue();
    }

    public void calculate(List<KlineData> kLinesStack) {
        try {
            initQueues();

            long startTime = System.currentTimeMillis();

            for (int i = 0; i < kLinesStack.size(); i++) {
                final KlineData kLine = kLinesStack.get(i);

                final double amount = kLine.amount;

                amountShortQueue.add(amount);
                amountLongQueue.add(amount);

                // Example: with shortPeriod 5, the first average lands on index 4, the fifth bar.
                if (i >= shortPeriod - 1) {
                    kLine.maAmount1 = amountShortQueue.getAvg();
                } else {
                    kLine.maAmount1 = null;
                }
                if (i >= longPeriod - 1) {
                    kLine.maAmount2 = amountLongQueue.getAvg();
                } else {
                    kLine.maAmount2 = null;
                }

            }

            Log.i("calculate", "end AmountIndicator time:" + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            Log.e("calculate", "calculate AmountIndicator error", e);
        }
    }


}
