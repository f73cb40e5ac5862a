package com.sollenex.android.stockmodule.model;

import java.util.ArrayList;

/**
 * The trading days of a market between two times (/v5/stock/rest_day/list), as day timestamps.
 */
public class RestDayData {

    private ArrayList<Long> items;

    public ArrayList<Long> getItems() {
        return items;
    }

    public void setItems(ArrayList<Long> items) {
        this.items = items;
    }
}
