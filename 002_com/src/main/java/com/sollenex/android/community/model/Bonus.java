package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A red-envelope bonus: its state, the number of parts, the total and the amounts got (in cents).
 */
public class Bonus {

    @Expose
    private long id;
    @Expose
    private String state;
    @Expose
    private int num;
    @Expose
    private long totalAmount;
    @Expose
    private long totalGotAmount;
    @Expose
    private long gotAmount;

    public Bonus() {
    }

    public long getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    public int getNum() {
        return num;
    }

    public long getTotalAmount() {
        return totalAmount;
    }

    public long getTotalGotAmount() {
        return totalGotAmount;
    }

    public long getGotAmount() {
        return gotAmount;
    }

}
