/*
 * Stock search contracts. StockSelectCallback is a Presenter that loads stocks for a keyword and
 * handles a chosen stock, and StockListCallback receives the lists with their key and hasNext
 * flag.
 */
package com.sollenex.android.common.search.listener;

import com.sollenex.temp.classes.Presenter;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;

/**
 * 搜索股票Callback
 */
public class StockSearchCallbacks {
    public interface StockListCallback {
        void onStocksReceived(ArrayList<Stock> stock);

        void onStocksLoaded(String key, ArrayList<Stock> stocks, boolean hasNext);
    }

    public interface StockSelectCallback extends Presenter {
        // 载入新搜索结果
        void loadStocks(String keyword, int rows, int requestType, boolean local);

        // 选中搜索结果
        void onStockSelected(Stock stock);
    }
}
