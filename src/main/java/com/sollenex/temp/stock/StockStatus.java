package com.sollenex.temp.stock;

/**
 * The trading state of a stock and its code in the quote's "status" field: 0 not yet listed,
 * 1 listed, 2 suspended, 3 delisted.
 */
public enum StockStatus {
    UNLISTED(0),
    LISTED(1),
    SUSPEND(2),
    DELIST(3);

    private final int value;

    StockStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
