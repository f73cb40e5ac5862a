/*
 * Plain holder of an industry's id, name and order id, with getters and setters. It is not
 * Parcelable and has no logic of its own.
 */
package com.sollenex.android.model;

/**
 * An industry that people are sorted by when finding people.
 */
public class Industry implements SnowBallType {
    private int id;
    private String name;
    private int orderId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }


}
