/*
 * Holds the trading dates as Long timestamps together with a count. The count is stored as sent
 * and is not computed from items.
 */
package com.sollenex.android.stockmodule.model;

import java.util.List;

/**
 * The dates that have block trades (/v5/stock/hq/blocktrans/date_list).
 */
public class HSBigDealDateListBean {

    private List<Long> items;
    private int items_size;

    public List<Long> getItems() {
        return items;
    }

    public void setItems(List<Long> items) {
        this.items = items;
    }

    public int getItems_size() {
        return items_size;
    }

    public void setItems_size(int items_size) {
        this.items_size = items_size;
    }
}
