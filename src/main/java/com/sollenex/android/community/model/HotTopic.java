package com.sollenex.android.community.model;

import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;

/**
 * A hot topic card: its title and text, why it is hot, and the stocks it is about with their
 * average change.
 */
public class HotTopic {

    private String title;
    private String content;
    private String reason;
    private double percentage;
    private ArrayList<Stock> stocks;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getReason() {
        return reason;
    }

    public double getPercentage() {
        return percentage;
    }

    public ArrayList<Stock> getStocks() {
        return stocks;
    }
}
