package com.sollenex.android.community.model;

import com.sollenex.temp.stock.Stock;

import java.util.List;

/**
 * A hot event pushed as an in-app notice. Type 0 is a topic, types 1 and 2 open jumpUrl; the
 * notice shows either one stock (stockName and quotes) or up to two stocks.
 */
public class HotEventPushData {

    private int type;
    private String title;
    private String desc;
    private String subtitleTwo;
    private String readCount;
    private String pushTime;
    private String stockName;
    private double quotes;
    private List<Stock> stocks;
    private String jumpUrl;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getSubtitleTwo() {
        return subtitleTwo;
    }

    public String getReadCount() {
        return readCount;
    }

    public String getPushTime() {
        return pushTime;
    }

    public String getStockName() {
        return stockName;
    }

    public double getQuotes() {
        return quotes;
    }

    public List<Stock> getStocks() {
        return stocks;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
