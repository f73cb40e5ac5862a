/*
 * Computes MACD values per bar from closing prices: short and long exponential averages of the
 * close, their difference (dif), an exponential average of dif (dea), and a histogram value. The
 * three running averages live in fields. They are seeded on the first bar of each calculate call
 * and updated bar by bar in list order, so each bar depends on every bar before it. An exception
 * is logged and stops the walk.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import android.util.Log;

import com.sollenex.android.stockchart.algorithm.settings.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.KlineData;

import java.util.List;

public class MacdIndicator {

    private int longPeriod = 26;
    private int shortPeriod = 12;
    private int signalPeriod = 9;

    private double firstClose = 0.0D;
    private double emaLong;
    private double emaShort;
    private double signalLine;

    public void calculate(List<KlineData> kLinesStack) {
        try {
            initParams();

            long startTime = System.currentTimeMillis();

            for (int i = 0; i < kLinesStack.size(); i++) {
                KlineData o = kLinesStack.get(i);

                if (i == 0) {
                    firstClose = o.close;
                    emaShort = firstClose;
                    emaLong = firstClose;
                    signalLine = 0.0D;
                }

                if (i >= 1) {

                    // Each average uses weight 2/(n+1). Example: short 12, long 26, and closes 10
                    // then 11 give emaShort 132/13 = 10.1538, emaLong 272/27 = 10.0741, dif
                    // 0.0798, dea 0.0160 and macd 0.1276.
                    emaShort = o.close * 2.0D / (shortPeriod + 1) + emaShort * (shortPeriod - 1) / (shortPeriod + 1);

                    emaLong = o.close * 2.0D / (longPeriod + 1) + emaLong * (longPeriod - 1) / (longPeriod + 1);

                    double dif = emaShort - emaLong;

                    // signalLine is not seeded from dif. It is reset at index 0, so every call
                    // starts it from 0.0.
                    signalLine = dif * 2.0D / (signalPeriod + 1) + signalLine * (signalPeriod - 1) / (signalPeriod + 1);
                    double macd = 2.0D * (dif - signalLine);


                    o.dif = RoundUtil.roundTo4Places(dif);
                    o.dea = RoundUtil.roundTo4Places(signalLine);
                    o.macd = RoundUtil.roundTo4Places(macd);
                } else {
                    // The first bar only seeds the averages, so its outputs are fixed at 0.
                    o.dif = 0.0D;
                    o.dea = 0.0D;
                    o.macd = 0.0D;
                }
            }


            Log.i("calculate", "end MacdIndicator time:" + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            Log.e("calculate", "calculate MacdIndicator error", e);
        }
    }

    private void initParams() {
        loadParams();
    }

    private void loadParams() {
        AlgorithmDetailBean.MacdBean macdBean = AlgorithmSettings.getInstance().getMacdBean();
        // L sets the long period, M the signal period and S the short period.
        longPeriod = macdBean.getL().getValue();
        signalPeriod = macdBean.getM().getValue();
        shortPeriod = macdBean.getS().getValue();
    }
}
