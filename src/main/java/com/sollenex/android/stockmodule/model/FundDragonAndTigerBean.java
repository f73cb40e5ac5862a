/*
 * Wraps a list of lists of FundDragonTigerBean entries; the getter returns the stored list itself,
 * which may be null.
 */
package com.sollenex.android.stockmodule.model;

import java.util.List;

/**
 * 龙虎榜
 */
public class FundDragonAndTigerBean {
    private List<List<FundDragonTigerBean>> items;

    public List<List<FundDragonTigerBean>> getItems() {
        return items;
    }

    public void setItems(List<List<FundDragonTigerBean>> items) {
        this.items = items;
    }
}
