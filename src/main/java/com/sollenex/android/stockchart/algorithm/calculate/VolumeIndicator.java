/*
 * Adds two moving averages of volume to each bar, stored in mavol1 and mavol2. calculate reloads
 * both periods from AlgorithmSettings and builds fresh queues sized by those periods. It then
 * pushes each bar's volume into both queues in list order and reads each queue's average once
 * enough bars have been seen.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import android.util.Log;

import com.sollenex.android.stockchart.algorithm.settings.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.KlineData;

import java.util.List;

public class VolumeIndicator {
    private int shortPeriod = 5;
    private int longPeriod = 10;
    private VolumeLimitedSizeQueue shortVolumes;
    private VolumeLimitedSizeQueue longVolumes;

    /**
     * This is public, but calculate calls it itself, so the queues never carry bars over from an
     * earlier run.
     */
    public void resetQueues(){
        loadConfig();
        this.shortVolumes = new VolumeLimitedSizeQueue(shortPeriod);
        this.longVolumes = new VolumeLimitedSizeQueue(longPeriod);
    }

    private void loadConfig() {
        AlgorithmDetailBean.VolumeBean volumeBean = AlgorithmSettings.getInstance().getVolumeBean();
        this.shortPeriod = volumeBean.getV1().getValue();
        this.longPeriod = volumeBean.getV2().getValue();
    }

    public void calculate(List<KlineData> stockDatas) {
        try {
            resetQueues();
            long start = System.currentTimeMillis();
            for (int i = 0; i < stockDatas.size(); i++) {
                KlineData stockData = stockDatas.get(i);
                this.shortVolumes.add(stockData.volume);
                this.longVolumes.add(stockData.volume);

                // A window is full from index period - 1. With period 5, bars 0 to 3 get null and
                // bar 4 gets the first average.
                if (i >= shortPeriod - 1) {
                    stockData.mavol1 = (double)this.shortVolumes.getAvg();
                } else {
                    stockData.mavol1 = null;
                }
                if (i >= longPeriod - 1) {
                    stockData.mavol2 = (double)this.longVolumes.getAvg();
                } else {
                    stockData.mavol2 = null;
                }
            }
            Log.i("calculate", "end VolumeIndicator time:" + (System.currentTimeMillis() - start));
        } catch (Exception e) {
            Log.e("calculate", "calculate VolumeIndicator error", e);
        }
    }
}
