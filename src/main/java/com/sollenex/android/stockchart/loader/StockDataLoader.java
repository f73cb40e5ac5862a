/*
 * Sends chart data requests through a ChartDataClient and hands each result back to a
 * StockChartFragment held through a WeakReference. Every load method first returns early when the
 * client or fragment is gone, then passes a callback tagged with the request context. On success
 * the tag is compared with current state (the fragment's kline key, the current period, or the
 * fragment's stock symbol), stale responses are dropped, and the fragment must still be added
 * before it receives data. The loading flag stops overlapping load-more kline requests and is
 * cleared in the callbacks or through setLoading.
 */
package com.sollenex.android.stockchart.loader;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.sollenex.android.stockchart.fragment.StockChartFragment;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.TimeSharingList;
import com.sollenex.android.stockchart.api.ChartCallback;
import com.sollenex.android.stockchart.api.ChartDataClient;
import com.sollenex.android.stockchart.api.ChartEventListener;
import com.sollenex.android.stockchart.util.AppServiceLocator;
import com.sollenex.android.stockchart.util.ChartPeriodMapper;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.privilege.model.UserPrivilegeManager;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.TransactionDataCallback;
import com.sollenex.temp.stock.TransactionDataOneDay;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockDataLoader {

    private static final String TAG = "a";

    private ChartDataClient client;

    /**
     * 是否正在加载更多K线数据
     */
    private boolean loading;

    /**
     * Each callback re-reads this reference and checks isAdded before calling the fragment.
     */
    private WeakReference<StockChartFragment> viewRef;

    /**
     * Public and also written by setDividendEnabled; while false, loadDividends sends nothing.
     */
    public boolean dividendEnabled = false;

    public StockDataLoader(StockChartFragment view) {
        this.viewRef = new WeakReference<>(view);
        client = new ChartEventListener(view);
    }

    public void setDividendEnabled(boolean enable) {
        dividendEnabled = enable;
    }
    /**
     * 加载K线数据
     *
     * @param adjacentPeriods K线类型参数(type)
     * @param lastTimestamp 起始时间(begin)
     * @param offset 以负数作为 count 传入
     * @param loadMoreOrOthers 为 true 时，加载过程中不再重复请求
     */
    public void loadKlineData(final ChartStock data, final ChartPeriodMapper period, final String adjacentPeriods, final String lastTimestamp, final int offset, final boolean loadMoreOrOthers) {
        // Returns early when the client or the fragment is gone, before any state is changed.
        if (client == null || viewRef == null || viewRef.get() == null) return;
        // Only load-more style requests are skipped while one is in flight; other calls go out
        // regardless and may overlap.
        if (loading && loadMoreOrOthers) {
            return;
        }

        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("symbol", data.getSymbol());
        queryMap.put("period", period.getCurrentPeriod());

        // Non-overseas instruments send a type only for non-minute periods ("normal" for special
        // types, otherwise adjacentPeriods), while overseas ones use "normal" and request delayed
        // data when the user lacks realtime privilege.
        if (!ChartUtils.isOverseasType(data.getType())) {
            if (!period.isCurrentMinute()) {
                if (ChartUtils.isSpecialType(data.getType())){
                    queryMap.put("type", "normal");
                }else {
                    queryMap.put("type", adjacentPeriods);
                }
            }
            queryMap.put("indicator", "kline,pb,pe,ps,pcf,market_capital,agt,ggt,balance,zhuli");
        } else {
            queryMap.put("type", "normal");
            if (!UserPrivilegeManager.getInstance().isRealtime()) {
                queryMap.put("is_delay", "true");
            }
        }
        queryMap.put("begin", lastTimestamp);
        // count is the negated offset; for example, an offset of -200 sends "200".
        queryMap.put("count", "" + (-offset));
        // Set only after every early return, so a skipped call never leaves the flag set.
        if (loadMoreOrOthers) {
            loading = true;
        }
        // The tag is the fragment's kline key at send time.
        final String tag = getRequestKey();
        client.fetchKline(queryMap, new ChartCallback<JsonElement>(tag) {
            @Override
            public void onSuccess(JsonElement response) {
                // A response whose key no longer matches the fragment's current key returns here,
                // before the loading reset below.
                if (!TextUtils.equals(getRequestKey(), getTag())) return;

                if (viewRef.get() != null && viewRef.get().isAdded()) {
                    viewRef.get().mergeKlineData(response, getTag());
                }
                loading = false;
            }

            @Override
            public void onError(Exception exception) {
                exception.printStackTrace();
                loading = false;
            }
        });
    }

    /**
     * 加载流水数据
     */
    public void loadTransactions(StockQuote stockQuote, final String key, long beginTime, long endTime){

        // Besides the client and fragment, this also needs the app provider from
        // AppServiceLocator; if there is none, nothing is requested.
        if (client == null || viewRef == null || viewRef.get() == null) return;

        if (AppServiceLocator.getAppProvider() == null) return;
        AppServiceLocator.getAppProvider().updateQuote(stockQuote, beginTime, endTime, new TransactionDataCallback() {
            @Override
            public void onTransactionData(List<TransactionDataOneDay> transactionDataOneDays) {
                // key is compared with the fragment's kline key at delivery time, so callers
                // should pass the key that is current when they call.
                if (!TextUtils.equals(getRequestKey(),key)) return;

                if (viewRef.get() != null && viewRef.get().isAdded()) {
                    viewRef.get().applyTransactionData(transactionDataOneDays);
                }
            }
        });
    }
    /**
     * 加载分时数据
     */
    public void loadTimeSharing(final ChartStock data, final ChartPeriodMapper period) {
        // The callback tag is the period string at send time, and the data is used only if the
        // period has not changed by the time it arrives.
        if (client == null || viewRef == null || viewRef.get() == null) return;

        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("symbol", data.getSymbol());
        queryMap.put("period", period.getCurrentPeriod());
        queryMap.put("indicator", "minute,macd,kdj,ratio,capital,volume_compare");
        if (ChartUtils.isOverseasType(data.getType())) {
            if (!UserPrivilegeManager.getInstance().isRealtime()) {
                queryMap.put("is_delay", "true");
            }
        }
        // The overseas check is passed to fetchMinute as a separate flag, in addition to deciding
        // is_delay.
        client.fetchMinute(queryMap, ChartUtils.isOverseasType(data.getType()), new ChartCallback<TimeSharingList>(period.getCurrentPeriod()) {
            @Override
            public void onSuccess(TimeSharingList timeSharingList) {
                if (!TextUtils.equals(getTag(), period.getCurrentPeriod())) return;

                if (viewRef.get() != null && viewRef.get().isAdded()) {
                    viewRef.get().cacheTimeSharing(timeSharingList, getTag());
                }
            }

            @Override
            public void onError(Exception exception) {
                Log.w(TAG, "loadStockData error");
                exception.printStackTrace();
            }
        });
    }

    public void loadTimeSharingForStock(final Stock stock, final ChartPeriodMapper period, boolean onlyMinute) {
        // Fetches minute data for a second stock to lay over the chart; onlyMinute trims the
        // indicator list to "minute" alone.
        if (client == null || viewRef == null || viewRef.get() == null) return;

        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("symbol", stock.getSymbol());
        queryMap.put("period", period.getCurrentPeriod());
        if (onlyMinute) {
            queryMap.put("indicator", "minute");
        } else {
            queryMap.put("indicator", "minute,macd,kdj,ratio,capital,volume_compare");
        }
        if (ChartUtils.isOverseasType(stock.getType())) {
            if (!UserPrivilegeManager.getInstance().isRealtime()) {
                queryMap.put("is_delay", "true");
            }
        }
        client.fetchMinute(queryMap, ChartUtils.isOverseasType(stock.getType()), new ChartCallback<TimeSharingList>(period.getCurrentPeriod()) {
            @Override
            public void onSuccess(TimeSharingList timeSharingList) {
                if (!TextUtils.equals(getTag(), period.getCurrentPeriod())) return;

                if (viewRef.get() != null && viewRef.get().isAdded()) {
                    viewRef.get().showSuperPositionData(timeSharingList, stock);
                }
            }

            @Override
            public void onError(Exception exception) {
                Log.w(TAG, "loadStockData error");
                exception.printStackTrace();
            }
        });
    }

    /**
     * 从 lastTimestamp 起加载 2 条K线数据
     */
    public void loadKline(final ChartStock data, final ChartPeriodMapper period, final String lastTimestamp) {
        // Unlike loadKlineData, this never touches the loading flag, sends no type, leaves zhuli
        // out of the indicators and always asks for two bars; errors are ignored.
        if (client == null || viewRef == null || viewRef.get() == null) return;

        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("symbol", data.getSymbol());
        queryMap.put("period", period.getCurrentPeriod());
        if (ChartUtils.isOverseasType(data.getType())) {
            if (!UserPrivilegeManager.getInstance().isRealtime()) {
                queryMap.put("is_delay", "true");
            }
        } else {
            queryMap.put("indicator", "kline,pb,pe,ps,pcf,market_capital,agt,ggt,balance");
        }
        final String tag = getRequestKey();
        queryMap.put("begin", lastTimestamp);
        queryMap.put("count", "2");
        client.fetchKline(queryMap, new ChartCallback<JsonElement>(tag) {
            @Override
            public void onSuccess(JsonElement response) {
                if (!TextUtils.equals(getRequestKey(), getTag())) return;

                if (viewRef.get() != null && viewRef.get().isAdded()) {
                    // Results go to prependKlineData rather than mergeKlineData.
                    viewRef.get().prependKlineData(response, getTag());
                }
            }

            @Override
            public void onError(Exception exception) {

            }
        });
    }


    /**
     * 加载除权数据
     */
    public void loadDividends(ChartStock data) {
        // Skipped while dividend loading is disabled; asks for dividend events from time 0 to the
        // current time in milliseconds.
        if (client == null || viewRef == null || viewRef.get() == null || !dividendEnabled) return;
        HashMap<String, String> query = new HashMap<>();
        query.put("symbol", data.getSymbol());
        query.put("begin", "0");
        query.put("end", "" + System.currentTimeMillis());
        query.put("event", "dividend");
        // The tag carries the symbol, and the response is dropped if the fragment has switched stock since.
        client.fetchEventDates(query, new ChartCallback<JsonElement>(data.getSymbol() + "dividend") {
            @Override
            public void onSuccess(JsonElement jsonElement) {
                StockChartFragment view = viewRef.get();
                // The fragment's own stock field is compared with the tag, not the argument, so a
                // null stock also drops the response.
                if (view == null || view.stock == null || !TextUtils.equals(view.stock.getSymbol() + "dividend", getTag())) return;

                if (view.isAdded()) {
                    view.loadLongHuEvents(jsonElement);
                }
            }

            @Override
            public void onError(Exception exception) {

            }
        });
    }

    private String getRequestKey() {
        // Returns an empty key when the reference or the fragment is gone, so callbacks compare
        // against "" instead of failing.
        StockChartFragment view = viewRef == null ? null : viewRef.get();
        return view == null ? "" : view.getKlineKey();
    }

    /**
     * Writes the guard directly; setting it to true blocks further load-more requests until it is
     * cleared.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
