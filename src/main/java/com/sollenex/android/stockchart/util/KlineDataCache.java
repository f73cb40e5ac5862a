/*
 * Keeps chart data per symbol in one map and turns a columnar JSON payload into KlineData lists.
 * Parsing pairs the "column" names with each "item" row, lets Gson fill only @Expose fields, then
 * merges the result with the list cached for the symbol. parseKline also runs IndicatorCalculator
 * and attaches the pe, pb, ps and pcf intervals. Merging only reads the cache, so callers store
 * the merged list through updateKline or updateKlineCount.
 */
package com.sollenex.android.stockchart.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.stockchart.algorithm.calculate.indicator.IndicatorCalculator;
import com.sollenex.android.stockchart.model.IndicatorsInterval;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.model.TimeSharingList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KlineDataCache {
    /**
     * A value is either a List<KlineData> or a TimeSharingList, depending on which method wrote
     * the key; the list methods cast without checking, so a symbol's entry must be read as the
     * type that was put.
     */
    private HashMap<String, Object> cache = new HashMap<>();

    /**
     * Any parse failure, such as a missing "column" array or a row shorter than the column list,
     * is caught and returns an empty list instead of throwing.
     */
    public List<KlineData> parseKline(String symbol, JsonElement element) {
        try {

            System.currentTimeMillis();

            JsonArray items = new JsonArray();
            JsonObject root = element.getAsJsonObject();
            JsonArray column = root.getAsJsonArray("column");
            List<String> columns = new ArrayList<String>();
            for (int i = 0; i < column.size(); i++) {
                columns.add(column.get(i).getAsString());
            }

            JsonArray item = root.getAsJsonArray("item");
            for (int i = 0; i < item.size(); i++) {
                JsonArray itemArr = item.get(i)
                        .getAsJsonArray();
                // Example: column ["timestamp","open"] and row [1, 2.0] become
                // {"timestamp":1,"open":2.0}; row values past the last column are ignored.
                JsonObject temp = new JsonObject();
                for (int j = 0; j < columns.size(); j++) {
                    temp.add(columns.get(j), itemArr.get(j));
                }
                items.add(temp);
            }

            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation().create();
            List<KlineData> data = gson.fromJson(items,
                    new TypeToken<List<KlineData>>() {
                    }.getType());
            // Indicators are calculated over the merged series rather than only the new rows, so
            // calculations that depend on earlier bars see the cached history; the cache itself is
            // passed to the calculator.
            data = IndicatorCalculator.calculateAll(symbol, mergeWithCached(symbol, data), this);

            JsonObject peJsonObject = root.getAsJsonObject("pe");
            JsonObject pbJsonObject = root.getAsJsonObject("pb");
            JsonObject psJsonObject = root.getAsJsonObject("ps");
            JsonObject pcfJsonObject = root.getAsJsonObject("pcf");

            IndicatorsInterval peIndicatorsInterval = parseInterval(peJsonObject);
            IndicatorsInterval pbIndicatorsInterval = parseInterval(pbJsonObject);
            IndicatorsInterval psIndicatorsInterval = parseInterval(psJsonObject);
            IndicatorsInterval pcfIndicatorsInterval = parseInterval(pcfJsonObject);

            // The four intervals are attached through the first element only, and only when the
            // list is nonempty; an interval whose object is missing arrives as null.
            if (data != null && data.size() > 0){
                data.get(0).setIndicatorsInterval(data, peIndicatorsInterval, pbIndicatorsInterval, psIndicatorsInterval, pcfIndicatorsInterval);
            }

            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<KlineData>();
        }
    }

    /**
     * Returns null when the object is absent. An object with a missing or null min or max still
     * yields an interval, with that bound left unset.
     */
    private IndicatorsInterval parseInterval(JsonObject root) {
        IndicatorsInterval indicatorsInterval = null;
        if (root != null && !root.isJsonNull()) {
            JsonElement minObject = root.get("min");
            JsonElement maxObject = root.get("max");
            indicatorsInterval = new IndicatorsInterval();
            if (minObject != null && !minObject.isJsonNull()) {
                indicatorsInterval.setMin(minObject.getAsDouble());
            }
            if (maxObject != null && !maxObject.isJsonNull()) {
                indicatorsInterval.setMax(maxObject.getAsDouble());
            }
        }
        return indicatorsInterval;
    }

    public void putTimeSharing(String symbol, TimeSharingList timeSharingList) {
        cache.put(symbol, timeSharingList);
    }

    /**
     * 更新K线数据列表
     *
     * @param symbol
     * @param data
     */
    public boolean updateKline(String symbol,
                               List<KlineData> data) {
        if (data == null || data.size() == 0)
            return false;

        // An absent or empty entry is replaced by the caller's list itself, so later changes to
        // that list show in the cache.
        if (cache.get(symbol) == null || (((List<KlineData>) cache.get(symbol)).size() == 0)) {
            cache.put(symbol, data);
        } else {
            try {
                List<KlineData> datas = (List<KlineData>) cache.get(symbol);
                // Otherwise the cached list object is kept and refilled in place, so anyone
                // holding it sees the new data. The identity check matters: if the caller passed
                // the cached list itself, clearing it first would erase the data about to be
                // copied.
                if (datas != data) {
                    datas.clear();
                    datas.addAll(0, data);
                }
                cache.put(symbol, datas);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * 更新K线数据列表
     *
     * @param symbol
     * @param data
     */
    public int updateKlineCount(String symbol,
                                List<KlineData> data) {
        int fetchCount = 0;
        if (data == null || data.size() == 0)
            return 0;

        // Returns 0 both for empty input and when the data is stored as the first entry. Only a
        // refill of an existing list reports data.size(); for example, 120 rows copied into a
        // cached list return 120.
        if (cache.get(symbol) == null || (((List<KlineData>) cache.get(symbol)).size() == 0)) {
            cache.put(symbol, data);
        } else {
            List<KlineData> datas = (List<KlineData>) cache.get(symbol);
            if (datas != data) {
                datas.clear();
                datas.addAll(0, data);
            }
            cache.put(symbol, datas);
            fetchCount = data != null ? data.size() : 0;
        }
        return fetchCount;
    }

    /**
     * 获取缓存对象
     *
     * @param symbol
     */
    public Object getCached(String symbol) {
        return cache.get(symbol);
    }

    /**
     * Returns the timestamp of the last element, which is the newest bar; 0 means no cached bars.
     */
    public long getLastTimestamp(String symbol) {
        long timestamp = 0;
        List<KlineData> lineDatas = null;
        if (cache.get(symbol) == null || (((List<KlineData>) cache.get(symbol)).size() == 0)) {
            return timestamp;
        }
        lineDatas = (List<KlineData>) cache.get(symbol);

        try {
            return lineDatas.get(lineDatas.size() - 1).timestamp;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the timestamp of the oldest cached bar, or 0 when the list is empty or starts with a
     * null element.
     */
    public long getFirstTimestamp(String symbol) {
        long timestamp = 0;
        List<KlineData> lineDatas = null;
        if (cache.get(symbol) == null || (((List<KlineData>) cache.get(symbol)).size() == 0)) {
            return timestamp;
        }
        lineDatas = (List<KlineData>) cache.get(symbol);
        if(lineDatas != null && lineDatas.size() > 0 && lineDatas.get(0) != null){
            return lineDatas.get(0).timestamp;
        }else{
            return 0;
        }
    }

    /**
     * 移除对象
     *
     * @param symbol
     */
    public void remove(String symbol) {
        cache.put(symbol, null);
    }

    /**
     * 清空Cache
     */
    public void clear() {
        cache.clear();
    }

    /**
     * Orders by timestamp and relies on both lists being ascending. If the cached list starts
     * after the new data ends, the new rows are older history and go in front: cached 100–300 with
     * new 50–90 gives 50–90 then 100–300. Otherwise the cached list comes first and only new rows
     * later than its last bar are appended: new 250–400 adds only the bars after 300.
     */
    private List<KlineData> mergeWithCached(String symbol, List<KlineData> newData) {
        // Empty input or an empty symbol skips merging and returns the input unchanged, possibly
        // null.
        if (newData == null || newData.size() <= 0 || TextUtils.isEmpty(symbol)) {
            return newData;
        }
        KlineData newerKlineData = newData.get(newData.size() - 1);
        List<KlineData> result;
        List<KlineData> cachedKlineDatas = (List<KlineData>) getCached(symbol);
        if (cachedKlineDatas != null && cachedKlineDatas.size() > 0) {
            KlineData lastedKlineData = cachedKlineDatas.get(0);
            if (lastedKlineData.timestamp > newerKlineData.timestamp) {
                result = new ArrayList<KlineData>();
                result.addAll(newData);
                result.addAll(cachedKlineDatas);
            } else {
                lastedKlineData = cachedKlineDatas.get(cachedKlineDatas.size() - 1);
                result = new ArrayList<KlineData>();
                result.addAll(cachedKlineDatas);
                for (KlineData klineData : newData) {
                    if (klineData.timestamp > lastedKlineData.timestamp) {
                        result.add(klineData);
                    }
                }
            }
        } else {
            result = newData;
        }
        return result;
    }

    /**
     * Uses the same row parsing as parseKline but returns the merged list without indicator
     * calculation or interval data.
     */
    public List<KlineData> parseKlineData(String symbol, JsonElement element) {
        try {

            JsonArray items = new JsonArray();
            JsonObject root = element.getAsJsonObject();
            JsonArray column = root.getAsJsonArray("column");
            List<String> columns = new ArrayList<String>();
            for (int i = 0; i < column.size(); i++) {
                columns.add(column.get(i).getAsString());
            }

            JsonArray item = root.getAsJsonArray("item");
            for (int i = 0; i < item.size(); i++) {
                JsonArray itemArr = item.get(i)
                        .getAsJsonArray();
                JsonObject temp = new JsonObject();
                for (int j = 0; j < columns.size(); j++) {
                    temp.add(columns.get(j), itemArr.get(j));
                }
                items.add(temp);
            }

            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation().create();
            final List<KlineData> data = gson.fromJson(items,
                    new TypeToken<List<KlineData>>() {
                    }.getType());
            return mergeWithCached(symbol, data);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<KlineData>();
        }
    }
}
