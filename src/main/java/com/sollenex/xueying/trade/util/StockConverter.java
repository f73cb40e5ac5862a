/*
 * Converts trade and quote models into the types that the chart module and the stock detail route
 * take. toChartStock and toChartQuotec copy quote fields into new chart models, and toStockList
 * reduces positions to symbol, name and type. openStockDetail filters the given list, stores it
 * with the selected index in the shared StockCache, and then opens the detail route. The
 * converters keep no state; only openStockDetail writes shared state, through the StockCache
 * singleton.
 */
package com.sollenex.xueying.trade.util;

import android.content.Context;
import android.os.Bundle;

import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.stockchart.model.ChartQuotec;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockmodule.StockCodeMapper;
import com.sollenex.stock.cache.StockCache;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;
import com.sollenex.xueying.trade.model.TradePosition;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易Stock适配Helper
 */
public class StockConverter {

    /**
     * Copies quote fields one to one; status becomes the chart flag and timestamp becomes its
     * time.
     */
    public static ChartStock toChartStock(StockQuote quote) {
        ChartStock chartStock = new ChartStock();
        chartStock.setName(quote.name);
        chartStock.setSymbol(quote.symbol);
        chartStock.setVolume(quote.volume);
        chartStock.setAmount(quote.amount);
        chartStock.setCurrent(quote.current);
        chartStock.setLastClose(quote.lastClose);
        chartStock.setPercent(quote.percent);
        chartStock.setTickSize(quote.tickSize);
        chartStock.setLotSize(quote.lotSize);
        chartStock.setFlag(quote.status);
        chartStock.setTime(quote.timestamp);
        chartStock.setType(quote.type);
        chartStock.setLow(quote.low);
        chartStock.setHigh(quote.high);
        // Tags become the string form of their values and are set only when the list is non-empty;
        // otherwise chartStock keeps its default tags.
        if (quote.getTags() != null && quote.getTags().size() > 0) {
            List<String> tags = new ArrayList<>();
            for (StockQuote.Tag tag : quote.getTags()) {
                tags.add(String.valueOf(tag.value));
            }
            chartStock.setTags(tags);
        }
        // The time zone is copied only when a market is attached.
        if (quote.market != null) {
            chartStock.setTimeZone(quote.market.timeZone);
        }
        chartStock.sybType = quote.subType;
        chartStock.setDelayedTradingTime(quote.isDelayTradingTime());
        return chartStock;
    }

    /**
     * 持仓转Stock列表
     */
    public static ArrayList<com.sollenex.temp.stock.Stock> toStockList(ArrayList<TradePosition> list) {
        // Each position yields a new Stock with only symbol, name and type set, in the same order
        // as the positions.
        ArrayList<com.sollenex.temp.stock.Stock> stocks = new ArrayList<>();

        for(TradePosition tradePosition : list){
            com.sollenex.temp.stock.Stock stock = new com.sollenex.temp.stock.Stock();
            stock.setSymbol(tradePosition.getSymbol());
            stock.setName(tradePosition.getSecurityName());
            stock.setType(tradePosition.getType());
            stocks.add(stock);
        }

        return stocks;
    }

    /**
     * StockQuote转ChartQuotec
     */
    public static ChartQuotec toChartQuotec(StockQuote quote) {
        // Only current, change, percent, volume, high and low are copied.
        ChartQuotec chartQuotec = new ChartQuotec();
        chartQuotec.current = quote.current;
        chartQuotec.change = quote.change;
        chartQuotec.percent = quote.percent;
        chartQuotec.volume = quote.volume;
        chartQuotec.high = quote.high;
        chartQuotec.low = quote.low;

        return chartQuotec;
    }

    /**
     * 跳转股票详情页
     * @param list 数据源
     * @param position 选中位置
     */
    public static void openStockDetail(ArrayList<Stock> list, int position, Context context) {

        Stock selectedStockData = null;
        // An out-of-range position leaves selectedStockData null, so StockCache is not updated and
        // only the source extra is sent.
        if (list.size() > position && position >= 0) {
            selectedStockData = list.get(position);
        }

        Bundle bundle = new Bundle();
        if (selectedStockData != null) {
            ArrayList stockDataList = new ArrayList<>();
            int originPosition = 0;
            // Null entries are skipped, and types matched by StockUtils.shouldFilterType are
            // dropped. The selected item is found by identity, and its index is taken in the
            // filtered list; for example, [A, B, C] with B filtered and position 2 gives [A, C]
            // and originPosition 1.
            for (int i = 0; i < list.size(); ++i) {
                Stock stockData = list.get(i);
                if (stockData != null) {
                    // 过滤代计算指数和其他市场数据
                    if (!StockUtils.shouldFilterType(stockData.getType())) {
                        stockDataList.add(list.get(i));
                    }

                    // If the selected item is itself filtered, originPosition becomes the index of
                    // the last item kept before it, or -1 when none was kept.
                    if (selectedStockData == stockData) {
                        // 寻找严格对应的数据
                        originPosition = stockDataList.size() - 1;
                    }
                }
            }
            //将列表传入股票详情页
            StockCache.getInstance().setStocks(stockDataList, originPosition);

        }
        // This extra is set whether or not a stock was selected.
        bundle.putString("extra_come_from_type", StockCodeMapper.getGradeCode(2));

        // Opens the /stock_detail route with the bundle through the app's router.
        DefaultUrlOpener.INSTANCE.open(context, "/stock_detail", bundle);
    }
}
