/*
 * Feeds stock search results and a recent-selection history to a StockListCallback. start reads
 * the history stored under search_stock_history and then searches with the constructor keyword,
 * page 1, size 20. An empty keyword returns the history instead of calling the server.
 * onStockSelected moves the chosen stock to the front, removing an earlier entry with the same
 * symbol, and saves at most 20 entries back under the same key.
 */
package com.sollenex.android.common.search.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.common.model.SearchInfo;
import com.sollenex.android.common.search.listener.StockSearchCallbacks;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * 股票的搜索Presenter
 *
 */
public class StockSearchPresenter implements StockSearchCallbacks.StockSelectCallback {
    private StockSearchCallbacks.StockListCallback callback;
    private String keyword;
    private long searchStartTime;


    /**
     * Filled by loadHistory and handed to the callback as is for an empty keyword, so loadHistory
     * must run before loadStocks; start keeps that order.
     */
    private ArrayList<Stock> stockHistory;

    public StockSearchPresenter(StockSearchCallbacks.StockListCallback callback, String keyword) {
        this.callback = callback;
        this.keyword = keyword;
    }

    @Override
    public void start() {
        loadHistory();
        loadStocks(keyword, 1, 20, false);
    }

    @Override
    public void loadStocks(final String keyword, int page, int size, final boolean loadMore) {
        if (TextUtils.isEmpty(keyword)) {
            callback.onStocksReceived(stockHistory);
            return;
        }

        // searchStartTime is one field, so overlapping searches overwrite it and the earlier
        // search's duration is measured from the later start.
        searchStartTime = System.currentTimeMillis();
        ApiManager.getInstance();
        ApiManager.getHttpClient().search(keyword, 2, "1", page, size, new ResponseListener<SearchInfo>() {
            @Override
            public void onResponse(SearchInfo response) {
                // A null response produces no callback but is still timed and reported. On error
                // the callback gets a null list and no event is sent.
                if (response != null) {
                    callback.onStocksLoaded(keyword, response.getStockList(), loadMore);
                }

                // 搜索时间上报
                TrackEvent event = new TrackEvent(2200, 11);
                event.addProperty("duration", String.valueOf(System.currentTimeMillis() - searchStartTime));
                event.addProperty("search_tab_name", "股票");
                EventFacade.report(event);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                callback.onStocksLoaded(keyword, null, loadMore);
            }
        });
    }

    @Override
    public void destroy() {

    }

    public void loadHistory() {
        // Exceptions from parsing the stored JSON are not caught here and reach the caller, which
        // is start.
        stockHistory =  this.readHistory();
    }

    private ArrayList<Stock> readHistory() {
        String history = PreferenceHelper.getString("search_stock_history", "");
        return new Gson().fromJson(history, new TypeToken<List<Stock>>() {
        }.getType());
    }

    @Override
    public void onStockSelected(Stock stock) {
        if (stockHistory == null) {
            stockHistory = new ArrayList<Stock>();
        }
        // The list is created before this check, so even a rejected call leaves a non-null
        // history. A null stock, or one whose symbol equals the literal 799999, is not recorded.
        if (stock == null || TextUtils.equals(stock.getSymbol(), "799999")) {
            return;
        }
        // The break right after remove stops the loop before the iterator advances again, which
        // would otherwise throw ConcurrentModificationException.
        for (Stock s : stockHistory) {
            if (s.getSymbol().equals(stock.getSymbol())) {
                stockHistory.remove(s);
                break;
            }
        }
        stockHistory.add(0, stock);
        int historyLen = stockHistory.size();
        // Only the saved sublist is capped: 25 entries save the first 20, 3 entries save all 3;
        // the in-memory list keeps growing.
        int limit = historyLen > 20 ? 20 : historyLen;
        PreferenceHelper.putString("search_stock_history",
                new Gson().toJson(stockHistory.subList(0, limit), new TypeToken<List<Stock>>() {
                }.getType()));
    }
}
