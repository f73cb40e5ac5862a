package com.sollenex.android.trade.model;

/**
 * A transfer of cash into (transferDirection 1) or out of one market of a simulated account.
 */
public class SimulateTransferRecord {
    private long tid;
    private SimulateMarket market;
    private int transferDirection;
    private double amount;
    private long timestamp;

    public long getTid() {
        return tid;
    }

    public SimulateMarket getMarket() {
        return market;
    }

    public int getTransferDirection() {
        return transferDirection;
    }

    public double getAmount() {
        return amount;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
