/*
 * Runs every chart indicator over a k-line list and lets single indicators be recomputed later.
 * calculateAll stores the symbol and cache in static fields, then runs each indicator in turn over
 * the same list; each indicator writes its fields onto the bars in place. The update methods and
 * calculateRange depend on that stored state: they fetch the list cached for the stored symbol and
 * rerun one indicator. They do nothing until calculateAll has stored a cache and a non-empty
 * symbol. Because the state is static, the most recent calculateAll decides which symbol they all
 * act on.
 */
package com.sollenex.android.stockchart.algorithm.calculate.indicator;

import android.text.TextUtils;

import com.sollenex.android.stockchart.algorithm.calculate.AmountIndicator;
import com.sollenex.android.stockchart.algorithm.calculate.BiasIndicator;
import com.sollenex.android.stockchart.algorithm.calculate.BollIndicator;
import com.sollenex.android.stockchart.algorithm.calculate.CciIndicator;
import com.sollenex.android.stockchart.algorithm.calculate.KdjIndicator;
import com.sollenex.android.stockchart.algorithm.calculate.MaIndicator;
import com.sollenex.android.stockchart.algorithm.calculate.MacdIndicator;
import com.sollenex.android.stockchart.algorithm.calculate.PsyIndicator;
import com.sollenex.android.stockchart.algorithm.calculate.QkCalculator;
import com.sollenex.android.stockchart.algorithm.calculate.RsiIndicator;
import com.sollenex.android.stockchart.algorithm.calculate.VolumeIndicator;
import com.sollenex.android.stockchart.algorithm.calculate.WrIndicator;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.util.KlineDataCache;

import java.util.List;

public class IndicatorCalculator {
    /**
     * Shared by all the static methods and overwritten by each calculateAll call that gets a
     * non-empty list.
     */
    private static String symbol;
    private static KlineDataCache cache;

    /**
     * Returns the same list object it received, with the indicator fields filled in; no copy is
     * made.
     */
    public static List<KlineData> calculateAll(String symbol, List<KlineData> stockDatas, KlineDataCache cache){
        // Null or empty input returns at once, before the static symbol and cache are replaced, so
        // later updates still target the previous symbol.
        if(stockDatas == null || stockDatas.size() <= 0) {
            return stockDatas;
        }
        IndicatorCalculator.cache = cache;
        IndicatorCalculator.symbol = symbol;
        // Each indicator gets a fresh instance, so no running state is carried between calls.
        MaIndicator maIndicator = new MaIndicator();
        maIndicator.calculate(stockDatas);
        BollIndicator bollIndicator = new BollIndicator();
        bollIndicator.calculate(stockDatas);
        BiasIndicator biasIndicator = new BiasIndicator();
        biasIndicator.calculate(stockDatas);
        CciIndicator cciIndicator = new CciIndicator();
        cciIndicator.calculate(stockDatas);
        KdjIndicator kdjIndicator = new KdjIndicator();
        kdjIndicator.calculate(stockDatas);
        PsyIndicator psyIndicator = new PsyIndicator();
        psyIndicator.calculate(stockDatas);
        RsiIndicator rsiIndicator = new RsiIndicator();
        rsiIndicator.calculate(stockDatas);
        WrIndicator wrIndicator = new WrIndicator();
        wrIndicator.calculate(stockDatas);
        MacdIndicator macdIndicator = new MacdIndicator();
        macdIndicator.calculate(stockDatas);
        VolumeIndicator volume = new VolumeIndicator();
        volume.calculate(stockDatas);
        AmountIndicator amount = new AmountIndicator();
        amount.calculate(stockDatas);
        QkCalculator qk = new QkCalculator();
        qk.calculate(stockDatas);
        return stockDatas;
    }

    /**
     * Reruns only QkCalculator, over the bars of the cached list from index from (inclusive) to
     * index to (exclusive). The call is ignored unless 0 <= from < to <= size. With 100 cached
     * bars, (90, 100) is accepted, while (90, 101) and (50, 50) are ignored.
     */
    public static void calculateRange(int from, int to) {
        if(cache == null || TextUtils.isEmpty(symbol)){
            return;
        }
        List<KlineData> stockDatas = (List<KlineData>) cache.getCached(symbol);
        if (from < 0 || to < 0 || stockDatas == null || stockDatas.size() < from || stockDatas.size() < to || to <= from) {
            return;
        }
        // subList is a view backed by the cached list, so QkCalculator updates the cached bar
        // objects directly.
        List<KlineData> subList = stockDatas.subList(from,to);
        QkCalculator qk = new QkCalculator();
        qk.calculate(subList);
    }

    /**
     * Recomputes the moving averages over the whole cached list, rereading their settings. The
     * other update methods follow the same pattern, each for its own indicator.
     */
    public static void updateMa(){
        if(cache == null || TextUtils.isEmpty(symbol)){
            return;
        }
        // The cached value is cast without a check to a list of bars, so the cache must hold such
        // a list under this symbol.
        List<KlineData> stockDatas = (List<KlineData>) cache.getCached(symbol);
        MaIndicator maIndicator = new MaIndicator();
        maIndicator.calculate(stockDatas);
    }

    public static void updateBoll(){
        if(cache == null || TextUtils.isEmpty(symbol)){
            return;
        }
        List<KlineData> stockDatas = (List<KlineData>) cache.getCached(symbol);
        BollIndicator bollIndicator = new BollIndicator();
        bollIndicator.calculate(stockDatas);
    }

    public static void updateBias(){
        if(cache == null || TextUtils.isEmpty(symbol)){
            return;
        }
        List<KlineData> stockDatas = (List<KlineData>) cache.getCached(symbol);
        BiasIndicator biasIndicator = new BiasIndicator();
        biasIndicator.calculate(stockDatas);
    }

    public static void updateCci(){
        if(cache == null || TextUtils.isEmpty(symbol)){
            return;
        }
        List<KlineData> stockDatas = (List<KlineData>) cache.getCached(symbol);
        CciIndicator cciIndicator = new CciIndicator();
        cciIndicator.calculate(stockDatas);
    }

    public static void updateRsi(){
        if(cache == null || TextUtils.isEmpty(symbol)){
            return;
        }
        List<KlineData> stockDatas = (List<KlineData>) cache.getCached(symbol);
        RsiIndicator rsiIndicator = new RsiIndicator();
        rsiIndicator.calculate(stockDatas);
    }

    public static void updateWr(){
        if(cache == null || TextUtils.isEmpty(symbol)){
            return;
        }
        List<KlineData> stockDatas = (List<KlineData>) cache.getCached(symbol);
        WrIndicator wrIndicator = new WrIndicator();
        wrIndicator.calculate(stockDatas);
    }

    public static void updateVolume(){
        if(cache == null || TextUtils.isEmpty(symbol)){
            return;
        }
        List<KlineData> stockDatas = (List<KlineData>) cache.getCached(symbol);
        VolumeIndicator volume = new VolumeIndicator();
        volume.calculate(stockDatas);
    }

    public static void updateAmount(){
        if(cache == null || TextUtils.isEmpty(symbol)){
            return;
        }
        List<KlineData> stockDatas = (List<KlineData>) cache.getCached(symbol);
        AmountIndicator amount = new AmountIndicator();
        amount.calculate(stockDatas);
    }

    public static void updateMacd(){
        if(cache == null || TextUtils.isEmpty(symbol)){
            return;
        }
        List<KlineData> stockDatas = (List<KlineData>) cache.getCached(symbol);
        MacdIndicator macdIndicator = new MacdIndicator();
        macdIndicator.calculate(stockDatas);
    }

    public static void updateKdj(){
        if(cache == null || TextUtils.isEmpty(symbol)){
            return;
        }
        List<KlineData> stockDatas = (List<KlineData>) cache.getCached(symbol);
        KdjIndicator kdjIndicator = new KdjIndicator();
        kdjIndicator.calculate(stockDatas);
    }

    public static void updatePsy(){
        if(cache == null || TextUtils.isEmpty(symbol)){
            return;
        }
        List<KlineData> stockDatas = (List<KlineData>) cache.getCached(symbol);
        PsyIndicator psyIndicator = new PsyIndicator();
        psyIndicator.calculate(stockDatas);
    }
}
