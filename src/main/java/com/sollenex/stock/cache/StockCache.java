package com.sollenex.stock.cache;

import com.sollenex.temp.stock.PortfolioStock;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands lists between screens of one process: the stocks a detail screen pages through (with the
 * one tapped), the quotes of a list, and the watch-list stocks that the add screen starts from and
 * the ones it added.
 */
public class StockCache {

    private static final StockCache INSTANCE = new StockCache();

    private ArrayList<Stock> stocks = new ArrayList<>();
    private int index;
    private List<StockQuote> stockList = new ArrayList<>();
    private List<?> quotes = new ArrayList<>();
    private ArrayList<PortfolioStock> portfolioStocks = new ArrayList<>();
    private ArrayList<PortfolioStock> addedStocks = new ArrayList<>();

    private StockCache() {
    }

    public static StockCache getInstance() {
        return INSTANCE;
    }

    /** the stocks to page through, starting at the first */
    public void setStocks(ArrayList<Stock> stocks) {
        setStocks(stocks, 0);
    }

    public void setStocks(ArrayList<Stock> stocks, int index) {
        this.stocks = stocks == null ? new ArrayList<Stock>() : stocks;
        this.index = index;
    }

    public ArrayList<Stock> getStocks() {
        return stocks;
    }

    /** the position of the tapped stock in the list last set */
    public int getIndex() {
        return index;
    }

    public void setStockList(List<StockQuote> list) {
        setStockList(list, 0);
    }

    public void setStockList(List<StockQuote> list, int index) {
        this.stockList = list == null ? new ArrayList<StockQuote>() : list;
        this.index = index;
    }

    public List<StockQuote> getStockList() {
        return stockList;
    }

    public void setStockQuotes(List<StockQuote> list) {
        setStockList(list);
    }

    /** the quotes of the list on screen, as the list held them; the big chart pages through them */
    @SuppressWarnings("unchecked")
    public void setQuotes(List<?> quotes) {
        this.quotes = quotes == null ? new ArrayList<>() : quotes;
        this.stockList = (List<StockQuote>) this.quotes;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getQuotes() {
        return (List<T>) quotes;
    }

    /** the stocks of the watch list that the add screen starts from; nothing added yet */
    public void cacheStocks(ArrayList<PortfolioStock> stocks) {
        this.portfolioStocks = stocks == null ? new ArrayList<PortfolioStock>() : stocks;
        this.addedStocks = new ArrayList<>();
    }

    public ArrayList<PortfolioStock> getPortfolioStocks() {
        return portfolioStocks;
    }

    /** stocks the add screen added; they join the cached ones */
    public void addPortfolioStocks(List<PortfolioStock> added) {
        if (added == null) {
            return;
        }
        addedStocks.addAll(added);
        portfolioStocks.addAll(added);
    }

    /** the stocks added since the last cacheStocks, handed over once */
    public ArrayList<PortfolioStock> getAddedStocks() {
        ArrayList<PortfolioStock> result = addedStocks;
        addedStocks = new ArrayList<>();
        return result;
    }
}
