/*
 * Plain holder of one stock group with getters and setters. It is not Parcelable, and its field
 * names are used as they stand.
 */
package com.sollenex.android.model;

import java.util.Date;

/**
 * A group of the user's stocks.
 */
public class StockGroup implements SnowBallType {
    private int grouId;
    private String name;
    private String[] stockCodes;
    private Date createAt;
    private int orderId;

    public int getGrouId() {
        return grouId;
    }

    public void setGrouId(int grouId) {
        this.grouId = grouId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the held array itself, not a copy, so changing its elements changes this group.
     * setStockCodes keeps the caller's array in the same way.
     */
    public String[] getStockCodes() {
        return stockCodes;
    }

    public void setStockCodes(String[] stockCodes) {
        this.stockCodes = stockCodes;
    }

    public Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }


}
