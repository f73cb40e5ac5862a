package com.sollenex.android.stockchart.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.sollenex.android.stockchart.algorithm.calculate.indicator.IndicatorCalculator;
import com.sollenex.android.stockchart.algorithm.settings.AlgorithmSettings;
import com.sollenex.android.stockchart.model.KlineData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndicatorCalculatorTest {

    private static List<KlineData> klines(double... closes) {
        List<KlineData> list = new ArrayList<>();
        for (int i = 0; i < closes.length; i++) {
            KlineData k = new KlineData();
            k.timestamp = 1000L * i;
            k.open = closes[i];
            k.high = closes[i] + 1;
            k.low = closes[i] - 1;
            k.close = closes[i];
            k.volume = 100L * (i + 1);
            list.add(k);
        }
        return list;
    }

    @Test
    public void movingAveragesAndMacdOfTheDefaultSettings() {
        AlgorithmSettings.getInstance().clear();
        List<KlineData> list = IndicatorCalculator.calculateAll("SH600000", klines(10, 11, 12, 13, 14, 15), null);

        // MA5 starts at the fifth bar: (10+11+12+13+14)/5, then (11+...+15)/5; MA10 never fills
        assertNull(list.get(3).ma1);
        assertEquals(12.0, list.get(4).ma1, 1e-9);
        assertEquals(13.0, list.get(5).ma1, 1e-9);
        assertNull(list.get(5).ma2);

        // MACD 12/26/9, both EMAs seeded with the first close:
        // bar 1: ema12 = 11*2/13 + 10*11/13, ema26 = 11*2/27 + 10*25/27, dif = 0.079772, dea = dif*2/10
        assertEquals(0.0, list.get(0).dif, 0);
        assertEquals(0.0798, list.get(1).dif, 1e-9);
        assertEquals(0.0160, list.get(1).dea, 1e-9);
        assertEquals(0.1276, list.get(1).macd, 1e-9);
        // bar 2: dif 0.221135, dea 0.056990, macd 2*(dif-dea)
        assertEquals(0.2211, list.get(2).dif, 1e-9);
        assertEquals(0.0570, list.get(2).dea, 1e-9);
        assertEquals(0.3283, list.get(2).macd, 1e-9);
    }

    @Test
    public void movingAveragesFromABarWithoutCloseOnAreClearedNotLeftFromTheLastRun() {
        AlgorithmSettings.getInstance().clear();
        List<KlineData> list = klines(10, 11, 12, 13, 14, 15);
        // the bars still carry averages of an earlier run; the newest bar has no close yet
        for (KlineData k : list) {
            k.ma1 = 99.0;
        }
        list.get(5).close = null;
        IndicatorCalculator.calculateAll("SH600000", list, null);

        // averages up to the bar before keep their new values, the bar without close shows none
        assertEquals(12.0, list.get(4).ma1, 1e-9);
        assertNull(list.get(5).ma1);
    }
}
