/*
 * Computes up to seven simple moving averages of the close, one per configured period, and stores
 * them on the bars as ma1 to ma7. Each calculate call reloads the periods, giving a line the
 * sentinel −1 when its setting is missing or switched off. It then builds seven fresh windows and
 * feeds every close into all of them. An enabled line gets its rounded average once its window
 * holds a full period; otherwise it gets null. If an exception occurs, the failing index is kept
 * so the catch block can clear the remaining bars.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import android.util.Log;

import com.sollenex.android.stockchart.algorithm.settings.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.KlineData;

import java.util.List;

public class MaIndicator {

    /**
     * These are defaults only; loadParams overwrites all seven on every run.
     */
    private int ma1Period = 5;
    private int ma2Period = 10;
    private int ma3Period = 20;
    private int ma4Period = 30;
    private int ma5Period = 60;
    private int ma6Period = 120;
    private int ma7Period = 250;
    /**
     * Sentinel period for a disabled line. A window built with it stays empty, and the checks
     * below give that line null on every bar.
     */
    private int disabled = -1;

    private LimitedSizeQueue ma1Queue;
    private LimitedSizeQueue ma2Queue;
    private LimitedSizeQueue ma3Queue;
    private LimitedSizeQueue ma4Queue;
    private LimitedSizeQueue ma5Queue;
    private LimitedSizeQueue ma6Queue;
    private LimitedSizeQueue ma7Queue;

    public void calculate(List<KlineData> kLinesStack) {
        // Declared outside the try so the catch block knows which bar failed.
        int i = 0;
        try {
            initQueues();

            long startTime = System.currentTimeMillis();

            for (; i < kLinesStack.size(); i++) {
                KlineData kLine = kLinesStack.get(i);
                ma1Queue.add(kLine.close);
                ma2Queue.add(kLine.close);
                ma3Queue.add(kLine.close);
                ma4Queue.add(kLine.close);
                ma5Queue.add(kLine.close);
                ma6Queue.add(kLine.close);
                ma7Queue.add(kLine.close);

                // i >= period − 1 means the window is full. Example: ma1Period 5 and closes 10 to
                // 14 give 60 / 5 = 12 at index 4. The disabled test is needed because −1 − 1 makes
                // the index test true for every bar.
                if (i >= ma1Period - 1 && ma1Period != disabled) {
                    kLine.ma1 = RoundUtil.roundTo4Places(ma1Queue.getAvg(ma1Period));
                } else {
                    kLine.ma1 = null;
                }

                if (i >= ma2Period - 1 && ma2Period != disabled) {
                    kLine.ma2 = RoundUtil.roundTo4Places(ma2Queue.getAvg(ma2Period));
                } else {
                    kLine.ma2 = null;
                }

                if (i >= ma3Period - 1 && ma3Period != disabled) {
                    kLine.ma3 = RoundUtil.roundTo4Places(ma3Queue.getAvg(ma3Period));
                } else {
                    kLine.ma3 = null;
                }

                if (i >= ma4Period - 1 && ma4Period != disabled) {
                    kLine.ma4 = RoundUtil.roundTo4Places(ma4Queue.getAvg(ma4Period));
                } else {
                    kLine.ma4 = null;
                }

                if (i >= ma5Period - 1 && ma5Period != disabled) {
                    kLine.ma5 = RoundUtil.roundTo4Places(ma5Queue.getAvg(ma5Period));
                } else {
                    kLine.ma5 = null;
                }

                if (i >= ma6Period - 1 && ma6Period != disabled) {
                    kLine.ma6 = RoundUtil.roundTo4Places(ma6Queue.getAvg(ma6Period));
                } else {
                    kLine.ma6 = null;
                }

                if (i >= ma7Period - 1 && ma7Period != disabled) {
                    kLine.ma7 = RoundUtil.roundTo4Places(ma7Queue.getAvg(ma7Period));
                } else {
                    kLine.ma7 = null;
                }

            }

            Log.i("calculate", "end MAIndicator time:" + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            // If the settings lookup throws, i is still 0 and every bar is cleared.
            Log.e("calculate", "calculate MAIndicator error", e);
            // Bars before the failing one were computed in this run; only the rest are cleared.
            if (kLinesStack != null) {
                for (int k = i; k < kLinesStack.size(); k++) {
                    KlineData kLine = kLinesStack.get(k);
                    if (kLine == null) continue;
                    kLine.ma1 = null;
                    kLine.ma2 = null;
                    kLine.ma3 = null;
                    kLine.ma4 = null;
                    kLine.ma5 = null;
                    kLine.ma6 = null;
                    kLine.ma7 = null;
                }
            }
        }
    }

    /**
     * Must follow loadParams so each window's limit matches the period just read, including the
     * sentinel.
     */
    private void initQueues() {
        loadParams();

        ma1Queue = new LimitedSizeQueue(ma1Period);
        ma2Queue = new LimitedSizeQueue(ma2Period);
        ma3Queue = new LimitedSizeQueue(ma3Period);
        ma4Queue = new LimitedSizeQueue(ma4Period);
        ma5Queue = new LimitedSizeQueue(ma5Period);
        ma6Queue = new LimitedSizeQueue(ma6Period);
        ma7Queue = new LimitedSizeQueue(ma7Period);
    }

    private void loadParams() {

        AlgorithmDetailBean.MaBean maBean = AlgorithmSettings.getInstance().getMaBean();

        // A line counts as enabled only when its entry exists and isOn accepts it; otherwise its
        // period becomes the sentinel.
        if (maBean.getMa1() != null && maBean.isOn(maBean.getMa1())) ma1Period = maBean.getMa1().getValue(); else ma1Period = disabled;
        if (maBean.getMa2() != null && maBean.isOn(maBean.getMa2())) ma2Period = maBean.getMa2().getValue(); else ma2Period = disabled;
        if (maBean.getMa3() != null && maBean.isOn(maBean.getMa3())) ma3Period = maBean.getMa3().getValue(); else ma3Period = disabled;
        if (maBean.getMa4() != null && maBean.isOn(maBean.getMa4())) ma4Period = maBean.getMa4().getValue(); else ma4Period = disabled;
        if (maBean.getMa5() != null && maBean.isOn(maBean.getMa5())) ma5Period = maBean.getMa5().getValue(); else ma5Period = disabled;
        if (maBean.getMa6() != null && maBean.isOn(maBean.getMa6())) ma6Period = maBean.getMa6().getValue(); else ma6Period = disabled;
        if (maBean.getMa7() != null && maBean.isOn(maBean.getMa7())) ma7Period = maBean.getMa7().getValue(); else ma7Period = disabled;

    }
}
