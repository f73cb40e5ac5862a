/*
 * Computes three RSI-style lines for each bar of a k-line list and writes them into rsi1, rsi2 and
 * rsi3 on the bars in place. calculate first zeroes the running averages and reloads the three
 * periods from AlgorithmSettings. It then walks the list in order and feeds each bar's chg into
 * calcRsi once per period. Each call updates that period's smoothed gain and smoothed movement, so
 * every result depends on all earlier bars and the list must be in time order.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import android.text.TextUtils;
import android.util.Log;

import com.sollenex.android.stockchart.algorithm.settings.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.KlineData;

import java.util.List;

public class RsiIndicator {
    /**
     * Starting periods; resetState replaces them from settings before every calculation, so these
     * values are never used in a result.
     */
    private int shortPeriod = 6;
    private int middlePeriod = 12;
    private int longPeriod = 24;
    /**
     * Weight of the newest bar in the smoothing. With period 6 each update is old * 5/6 + new *
     * 1/6.
     */
    private final int step = 1;
    /**
     * Running averages for each period, carried from bar to bar and reset to zero at the start of
     * each calculate call.
     */
    private double avgGainShort = 0.0;
    private double avgLossShort = 0.0;
    private double avgGainMiddle = 0.0;
    private double avgLossMiddle = 0.0;
    private double avgGainLong = 0.0;
    private double avgLossLong = 0.0;

    /**
     * Keys that select which period calcRsi updates; TextUtils.equals compares them by content.
     */
    private String typeShort = "TYPE_SHORT";
    private String typeMiddle = "TYPE_MIDDLE";
    private String typeLong = "TYPE_LONG";

    /**
     * An exception stops the loop and is only logged, so bars already visited keep their new
     * values and the rest keep their old ones.
     */
    public void calculate(List<KlineData> klineDataList) {
        try {
            resetState();
            long start = System.currentTimeMillis();
            for (int i = 0; i <klineDataList.size(); i++) {
                KlineData klineData = klineDataList.get(i);
                Double rsi1;
                Double rsi2;
                Double rsi3;
                rsi1 = calcRsi(klineData, typeShort);
                klineData.rsi1 = rsi1 == null ? null : RoundUtil.roundTo4Places(rsi1);
                rsi2 = calcRsi(klineData, typeMiddle);
                klineData.rsi2 = rsi2 == null ? null : RoundUtil.roundTo4Places(rsi2);
                rsi3 = calcRsi(klineData, typeLong);
                klineData.rsi3 = rsi3 == null ? null : RoundUtil.roundTo4Places(rsi3);
            }
            Log.i("calculate", "end RSIIndicator time:" + (System.currentTimeMillis() - start));
        } catch (Exception e) {
            Log.e("calculate", "calculate RSIIndicator error", e);
        }
    }

    /**
     * Gain is the positive part of chg, while loss is its absolute value, so the result is
     * smoothed gain over smoothed total movement times 100, which lies between 0 and 100. Example
     * with period 6, starting from zero: chg +2 gives 0.333 / 0.333 = 100, then chg -1 gives 0.278
     * / 0.444 = 62.5. When there has been no movement yet it returns 0.0, and an unknown type
     * returns null.
     */
    private Double calcRsi(KlineData klineData, String type) {
        if(TextUtils.equals(typeShort, type)) {
            double gain = Math.max(klineData.chg, 0.0);
            double loss = Math.abs(klineData.chg);
            this.avgGainShort = (this.avgGainShort * (this.shortPeriod - this.step) + gain * this.step) / this.shortPeriod;
            this.avgLossShort = (this.avgLossShort * (this.shortPeriod - this.step) + loss * this.step) / this.shortPeriod;
            if (this.avgLossShort != 0) {
                return (this.avgGainShort / this.avgLossShort) * 100;
            }
            return 0.0;
        } else if(TextUtils.equals(typeMiddle, type)) {
            double gain = Math.max(klineData.chg, 0.0);
            double loss = Math.abs(klineData.chg);
            this.avgGainMiddle = (this.avgGainMiddle * (this.middlePeriod - this.step) + gain * this.step) / this.middlePeriod;
            this.avgLossMiddle = (this.avgLossMiddle * (this.middlePeriod - this.step) + loss * this.step) / this.middlePeriod;
            if (this.avgLossMiddle != 0.0) {
                return (this.avgGainMiddle / this.avgLossMiddle) * 100;
            }
            return 0.0;
        } else if(TextUtils.equals(typeLong, type)) {
            double gain = Math.max(klineData.chg, 0.0);
            double loss = Math.abs(klineData.chg);
            this.avgGainLong = (this.avgGainLong * (this.longPeriod - this.step) + gain * this.step) / this.longPeriod;
            this.avgLossLong = (this.avgLossLong * (this.longPeriod - this.step) + loss * this.step) / this.longPeriod;
            if (this.avgLossLong != 0.0) {
                return (this.avgGainLong / this.avgLossLong) * 100;
            }
            return 0.0;
        } else {
            return null;
        }

    }

    /**
     * Runs before the loop so that each pass starts from zero and uses the current settings.
     */
    private void resetState(){
        loadConfig();
        this.avgGainShort = 0.0;
        this.avgLossShort = 0.0;
        this.avgGainMiddle = 0.0;
        this.avgLossMiddle = 0.0;
        this.avgGainLong = 0.0;
        this.avgLossLong = 0.0;
    }

    private void loadConfig() {
        AlgorithmDetailBean.RsiBean rsiBean = AlgorithmSettings.getInstance().getRsiBean();
        this.longPeriod = rsiBean.getRsil().getValue();
        this.middlePeriod = rsiBean.getRsim().getValue();
        this.shortPeriod = rsiBean.getRsis().getValue();
    }
}
