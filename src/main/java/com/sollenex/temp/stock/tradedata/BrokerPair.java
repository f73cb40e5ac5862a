/*
 * Plain data holder that pairs two lists of StockTradeBroker with a selection flag and a label.
 * The constructor sets only the lists.
 */
package com.sollenex.temp.stock.tradedata;

import com.sollenex.temp.stock.StockTradeBroker;

import java.util.List;

public class BrokerPair {
    public boolean selected;
    public String label;
    public List<StockTradeBroker> brokers;
    public List<StockTradeBroker> otherBrokers;

    public BrokerPair(List<StockTradeBroker> brokers, List<StockTradeBroker> otherBrokers) {
        this.brokers = brokers;
        this.otherBrokers = otherBrokers;
    }
}
