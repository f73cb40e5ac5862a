package com.sollenex.android.stockmodule.model;

import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;

/**
 * The stock group of the super-position search: the stocks found and the paging of the group.
 */
public class SuperPostionStockSearchInfo {

    private ArrayList<Stock> stockList;
    private SearchMeta stockMeta;

    public ArrayList<Stock> getStockList() {
        return stockList;
    }

    public void setStockList(ArrayList<Stock> stockList) {
        this.stockList = stockList;
    }

    public SearchMeta getStockMeta() {
        return stockMeta;
    }

    public void setStockMeta(SearchMeta stockMeta) {
        this.stockMeta = stockMeta;
    }

    /** the "meta" of a search group */
    public static class SearchMeta {
        private int count;
        private int page;
        private int maxPage;

        public int getCount() {
            return count;
        }

        public int getPage() {
            return page;
        }

        public int getMaxPage() {
            return maxPage;
        }
    }
}
