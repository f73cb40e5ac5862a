/*
 * Keeps two fixed tables of twenty broker levels, one for the buy side (side 1) and one for the
 * sell side (side -1), shared through a lazily created singleton. getInstance builds the instance
 * and fills both tables with empty placeholder entries for levels 1 to 20. The JSON parsers and
 * the update methods then overwrite entries in place by level, so callers get back the same list
 * objects each time. clearBrokers empties both tables and refills them with placeholders. The
 * findBrokers pair instead build a fresh one-entry list from a split push record and leave the
 * tables alone.
 */
package com.sollenex.android.stockchart.view.broker;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.temp.stock.StockTradeBroker;
import com.sollenex.temp.stock.BrokerProvider;

import java.util.ArrayList;
import java.util.List;

public class BrokerDataManager implements BrokerProvider {

    /**
     * Declared volatile so that the double-checked locking in getInstance sees a fully built
     * instance.
     */
    private volatile static BrokerDataManager instance;
    /**
     * Index i holds level i + 1; setBuyBroker and setSellBroker look an entry up at level - 1 and
     * rely on this.
     */
    private static List<StockTradeBroker> buyBrokers = new ArrayList<>();//目前只计算出最大的20档经纪商
    private static List<StockTradeBroker> sellBrokers = new ArrayList<>();//目前只计算出最大的20档经纪商

    private BrokerDataManager() {
    }

    public static BrokerDataManager getInstance() {
        if (instance == null) {
            synchronized (BrokerDataManager.class) {
                if (instance == null) {
                    instance = new BrokerDataManager();
                    // initBrokers runs inside the lock, only when the instance is first created.
                    // It appends, so running it again without a clear would add a second set of
                    // twenty.
                    initBrokers();
                }
            }
        }
        return instance;
    }

    /**
     * Appends twenty placeholders per side, at levels 1 to 20, each with an empty symbol, no trade
     * items and an item total of 0. Because it appends rather than replaces, the lists must be
     * emptied first, as clearBrokers does.
     */
    private static void initBrokers() {
        int i;
        for (i = 0; i < 20; i++) {
            List<StockTradeBroker.TradeItem> items = new ArrayList<>();
            StockTradeBroker buyBroker = createBroker("", 1, i + 1, items);
            buyBrokers.add(buyBroker);
        }
        for (i = 0; i < 20; i++) {
            List<StockTradeBroker.TradeItem> items = new ArrayList<>();
            StockTradeBroker buyBroker = createBroker("", -1, i + 1, items);
            sellBrokers.add(buyBroker);
        }
    }

    @Override
    public void clearBrokers() {
        // The size check only skips clearing an empty list. Both lists are refilled afterwards, so
        // each side ends up with exactly twenty placeholders.
        if (buyBrokers != null && buyBrokers.size() > 0) {
            buyBrokers.clear();
        }
        if (sellBrokers != null && sellBrokers.size() > 0) {
            sellBrokers.clear();
        }
        initBrokers();
    }

    /**
     * The item total follows the list size, and null or empty items count as 0.
     */
    private static StockTradeBroker createBroker(String symbol, int side, int level, List<StockTradeBroker.TradeItem> items) {
        StockTradeBroker broker = new StockTradeBroker();
        broker.setSymbol(symbol);
        broker.setSide(side);
        broker.setLevel(level);
        broker.setTradeItems(items);
        if (items != null && items.size() > 0) {
            broker.setItemTotal(items.size());
        } else {
            broker.setItemTotal(0);
        }
        return broker;
    }

    @Override
    public List<StockTradeBroker> parseBrokers(JsonObject brokerData) {
        JsonArray buyBrokerArray = brokerData.getAsJsonObject("data").getAsJsonArray("buy");
        // When the buy array is absent or empty, both tables are reset to placeholders, not only
        // the buy one, and the reset buy list is returned.
        if (buyBrokerArray == null || buyBrokerArray.size() <= 0) {
            clearBrokers();
            return buyBrokers;
        }
        String symbol;
        int side, level;
        JsonArray brokers;
        // Each element names its own level and overwrites that entry in buyBrokers in place, so
        // levels missing from the message keep their earlier contents. For example, an element
        // with level 3 and brokers ["A","B"] sets index 2 to two trade items with a total of 2.
        for (int i = 0; i < buyBrokerArray.size(); i++) {
            JsonObject element = buyBrokerArray.get(i).getAsJsonObject();
            symbol = JsonFieldReader.getString(element, "symbol");
            side = JsonFieldReader.getInt(element, "side");
            level = JsonFieldReader.getInt(element, "level");
            brokers = element.getAsJsonArray("brokers");
            List<StockTradeBroker.TradeItem> items = new ArrayList<>();
            if (brokers != null && brokers.size() > 0) {
                for (int j = 0; j < brokers.size(); j++) {
                    StockTradeBroker.TradeItem item = new StockTradeBroker.TradeItem();
                    // Each broker string becomes one TradeItem that holds only the broker name.
                    item.setBroker(brokers.get(j).getAsString());
                    items.add(item);
                }
            }
            setBuyBroker(symbol, side, level, items);
        }
        return buyBrokers;
    }

    @Override
    public List<StockTradeBroker> parseBrokerArray(JsonObject brokerArrayData) {
        // Follows the same flow as parseBrokers but reads data.sell and writes into sellBrokers.
        // An absent or empty sell array also resets both tables.
        JsonArray buyBrokerArray = brokerArrayData.getAsJsonObject("data").getAsJsonArray("sell");
        if (buyBrokerArray == null || buyBrokerArray.size() <= 0) {
            clearBrokers();
            return sellBrokers;
        }
        String symbol;
        int side, level;
        JsonArray brokers;
        for (int i = 0; i < buyBrokerArray.size(); i++) {
            JsonObject element = buyBrokerArray.get(i).getAsJsonObject();
            symbol = JsonFieldReader.getString(element, "symbol");
            side = JsonFieldReader.getInt(element, "side");
            level = JsonFieldReader.getInt(element, "level");
            brokers = element.getAsJsonArray("brokers");
            List<StockTradeBroker.TradeItem> items = new ArrayList<>();
            if (brokers != null && brokers.size() > 0) {
                for (int j = 0; j < brokers.size(); j++) {
                    StockTradeBroker.TradeItem item = new StockTradeBroker.TradeItem();
                    item.setBroker(brokers.get(j).getAsString());
                    items.add(item);
                }
            }
            setSellBroker(symbol, side, level, items);
        }
        return sellBrokers;
    }

    /**
     * Applies one pushed entry to the buy table only when its side is 1. Null and other sides are
     * ignored, and the table is returned unchanged.
     */
    public List<StockTradeBroker> updateBuyBroker(StockTradeBroker broker) {
        if (broker != null && broker.getSide() == 1) {
            setBuyBroker(broker.getSymbol(), broker.getSide(), broker.getLevel(), broker.getTradeItems());
        }
        return buyBrokers;
    }

    /**
     * The sell-side counterpart: only side -1 is applied.
     */
    public List<StockTradeBroker> updateSellBroker(StockTradeBroker broker) {
        if (broker != null && broker.getSide() == -1) {
            setSellBroker(broker.getSymbol(), broker.getSide(), broker.getLevel(), broker.getTradeItems());
        }
        return sellBrokers;
    }

    /**
     * Turns a split push record laid out as symbol, side, level and then broker names into a
     * one-entry list, but only for side 1; any other side returns null. The array needs at least
     * four elements, and a fourth element equal to the text "null" means no brokers. For example
     * {"X","1","2","A","B"} yields level 2 with two trade items and a total of 2.
     */
    @Override
    public List<StockTradeBroker> findBrokers(String[] strings) {
        String symbol;
        int side, level;
        // parseIntOrZero maps empty text to 0 but throws NumberFormatException on text that is not
        // numeric.
        if (strings[1] != null && parseIntOrZero(strings[1]) == 1) {
            List<StockTradeBroker> brokers = new ArrayList<>();
            StockTradeBroker brokerItem = new StockTradeBroker();
            symbol = strings[0];
            side = parseIntOrZero(strings[1]);
            level = parseIntOrZero(strings[2]);
            brokerItem.setSymbol(symbol);
            brokerItem.setSide(side);
            brokerItem.setLevel(level);
            List<StockTradeBroker.TradeItem> items = new ArrayList<>();
            if (!strings[3].equals("null")) {
                for (int i = 3; i < strings.length; i++) {
                    StockTradeBroker.TradeItem item = new StockTradeBroker.TradeItem();
                    item.setBroker(strings[i]);
                    items.add(item);
                }
                brokerItem.setTradeItems(items);
                brokerItem.setItemTotal(items.size());
            } else {
                brokerItem.setTradeItems(items);
                brokerItem.setItemTotal(0);
            }
            Log.i("brokerpush", "createPushBuyBrokerItem:" + brokerItem.toString());
            brokers.add(brokerItem);
            return brokers;
        } else {
            return null;
        }
    }

    /**
     * The sell-side counterpart of findBrokers: it accepts only side -1 and does not log.
     */
    @Override
    public List<StockTradeBroker> findBrokerArray(String[] strings) {
        String symbol;
        int side, level;
        if (strings[1] != null && parseIntOrZero(strings[1]) == -1) {
            List<StockTradeBroker> brokers = new ArrayList<>();
            StockTradeBroker brokerItem = new StockTradeBroker();
            symbol = strings[0];
            side = parseIntOrZero(strings[1]);
            level = parseIntOrZero(strings[2]);
            brokerItem.setSymbol(symbol);
            brokerItem.setSide(side);
            brokerItem.setLevel(level);
            List<StockTradeBroker.TradeItem> items = new ArrayList<>();
            if (!strings[3].equals("null")) {
                for (int i = 3; i < strings.length; i++) {
                    StockTradeBroker.TradeItem item = new StockTradeBroker.TradeItem();
                    item.setBroker(strings[i]);
                    items.add(item);
                }
                brokerItem.setTradeItems(items);
                brokerItem.setItemTotal(items.size());
            } else {
                brokerItem.setTradeItems(items);
                brokerItem.setItemTotal(0);
            }
            brokers.add(brokerItem);
            return brokers;
        } else {
            return null;
        }
    }

    /**
     * Overwrites the entry at index level - 1, so level must be 1 to 20 or get throws
     * IndexOutOfBoundsException. The size check only skips the update while the table is empty.
     * The total comes from the size of the item list, with 0 for null or empty.
     */
    private void setBuyBroker(String symbol, int side, int level, List<StockTradeBroker.TradeItem> tradeItems) {
        if (buyBrokers != null && buyBrokers.size() > 0) {
            StockTradeBroker broker = buyBrokers.get(level - 1);
            broker.setSymbol(symbol);
            broker.setSide(side);
            broker.setLevel(level);
            if (tradeItems != null && tradeItems.size() > 0) {
                broker.setItemTotal(tradeItems.size());
                broker.setTradeItems(tradeItems);
            } else {
                broker.setTradeItems(tradeItems);
                broker.setItemTotal(0);
            }
        }
    }

    /**
     * The sell-side counterpart of setBuyBroker, with the same level range of 1 to 20.
     */
    private void setSellBroker(String symbol, int side, int level, List<StockTradeBroker.TradeItem> tradeItems) {
        if (sellBrokers != null && sellBrokers.size() > 0) {
            StockTradeBroker broker = sellBrokers.get(level - 1);
            broker.setSymbol(symbol);
            broker.setSide(side);
            broker.setLevel(level);
            if (tradeItems != null && tradeItems.size() > 0) {
                broker.setItemTotal(tradeItems.size());
                broker.setTradeItems(tradeItems);
            } else {
                broker.setTradeItems(tradeItems);
                broker.setItemTotal(0);
            }
        }
    }

    /**
     * Null or empty text gives 0 through TextUtils.isEmpty; any other text that is not an integer
     * throws.
     */
    private static int parseIntOrZero(String str) {
        int level = 0;
        if (!TextUtils.isEmpty(str)) {
            level = Integer.parseInt(str);
        }
        return level;
    }
}
