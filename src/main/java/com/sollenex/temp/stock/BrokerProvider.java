/*
 * Declares broker-list operations: parsing brokers out of a Gson JsonObject, finding brokers by an
 * array of type strings, and clearing them.
 */
package com.sollenex.temp.stock;

import com.google.gson.JsonObject;

import java.util.List;

public interface BrokerProvider {

    List<StockTradeBroker> parseBrokers(JsonObject data);

    List<StockTradeBroker> parseBrokerArray(JsonObject data);

    List<StockTradeBroker> findBrokerArray(String[] types);

    List<StockTradeBroker> findBrokers(String[] types);

    void clearBrokers();

}
