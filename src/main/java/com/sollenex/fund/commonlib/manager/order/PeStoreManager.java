/*
 * Eagerly created singleton of TradeOrderManager that adds no behavior of its own.
 */
package com.sollenex.fund.commonlib.manager.order;

public class PeStoreManager extends TradeOrderManager {
    private static PeStoreManager instance = new PeStoreManager();

    private PeStoreManager() {
    }

    public static PeStoreManager getInstance() {
        return instance;
    }
}
