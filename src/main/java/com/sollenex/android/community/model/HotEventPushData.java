package com.sollenex.android.community.model;

import com.google.gson.annotations.SerializedName;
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
    @SerializedName("subtitle_two")
    private String subtitleTwo;
    @SerializedName("read_count")
    private String readCount;
    @SerializedName("push_time")
    private String pushTime;
    @SerializedName("stock_name")
    private String stockName;
    private double quotes;
    private List<Stock> stocks;
    @SerializedName("jump_url")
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
