package com.sollenex.android.stockchart.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The large orders of a stock (/v5/stock/capital/l2/large_detail): the volume of the day, the
 * parts of it that active buys, active sells and neutral trades made, and the large orders one
 * by one.
 */
public class LargeOrderModel {

    @SerializedName("buy_active")
    public Double buyActive;
    @SerializedName("sell_active")
    public Double sellActive;
    public Double flat;
    public Double volume;
    @SerializedName("large_detail")
    public List<EntryData> largeDetail = new ArrayList<>();

    public Double getBuyActive() {
        return buyActive;
    }

    public Double getSellActive() {
        return sellActive;
    }

    public Double getFlat() {
        return flat;
    }

    public Double getVolume() {
        return volume;
    }

    public List<EntryData> getLargeDetail() {
        return largeDetail;
    }

    /** one large order: its time, side (1 active buy, 2 passive buy, 3 active sell, 4 passive sell), price and volume */
    public static class EntryData {
        public long timestamp;
        @SerializedName("order_side")
        public int orderSide;
        public double price;
        public double volume;

        public long getTimestamp() {
            return timestamp;
        }

        public int getOrderSide() {
            return orderSide;
        }

        public double getPrice() {
            return price;
        }

        public double getVolume() {
            return volume;
        }
    }
}
