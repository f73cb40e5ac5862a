package com.sollenex.android.trade.model;

/**
 * A ranked portfolio: its owner, name and return rate.
 */
public class SpRank {
    private com.sollenex.android.community.model.User user;
    private String name;
    private double rate;

    public com.sollenex.android.community.model.User getUser() {
        return user;
    }

    public String getName() {
        return name;
    }

    public double getRate() {
        return rate;
    }
}
