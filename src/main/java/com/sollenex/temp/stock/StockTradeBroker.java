package com.sollenex.temp.stock;

import java.util.List;

/**
 * One level of the broker queue of a stock: side (1 buy, -1 sell), level and the brokers
 * queued at it.
 */
public class StockTradeBroker {

    private String symbol;
    private int side;
    private int level;
    private int itemTotal;
    private List<TradeItem> tradeItems;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public int getSide() {
        return side;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getItemTotal() {
        return itemTotal;
    }

    public void setItemTotal(int itemTotal) {
        this.itemTotal = itemTotal;
    }

    public List<TradeItem> getTradeItems() {
        return tradeItems;
    }

    public void setTradeItems(List<TradeItem> tradeItems) {
        this.tradeItems = tradeItems;
    }

    /** A broker in the queue, by its broker code. */
    public static class TradeItem {
        private String broker;

        public void setBroker(String broker) {
            this.broker = broker;
        }

        public String getCode() {
            return broker;
        }
    }
}
