/*
 * Holds one order-book snapshot for a symbol and can travel in an Android Parcel. Its price fields
 * are boxed Doubles, so they may be null. The per-level bids and asks live in tradeItems, which
 * the ladder builders turn into a vertical list: ask rows from the deepest level down, a spacer,
 * then bid rows from level 1 down. createPankou and writeToParcel must read and write fields in
 * the same order, and PankouTradeItem keeps the same pairing for its own fields.
 */
package com.sollenex.temp.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StockTradePankou implements Parcelable {

    @Expose
    private String symbol;

    @Expose
    private long timestamp;
    @Expose
    private Double price;
    @Expose
    private Double buyPct;
    @Expose
    private Double sellPct;
    @Expose
    private long diff;
    @Expose
    private Double ratio;
    @Expose
    private int level;

    @Expose
    private List<String> bid1;

    @Expose
    private List<String> ask1;

    private List<PankouTradeItem> tradeItems;


    /**
     * Delegates to the private static factories so the read order lives in one place,
     * createPankou.
     */
    public static final Creator<StockTradePankou> CREATOR = new Creator() {
        public StockTradePankou createFromParcel(Parcel in) {
            return createPankou(in);
        }

        public StockTradePankou[] newArray(int size) {
            return createPankouArray(size);
        }
    };

    public StockTradePankou() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: symbol, timestamp, price, buyPct, sellPct,
     * diff, ratio, level, bid1, ask1, tradeItems. readValue keeps null Doubles as null, and each
     * list is read into a fresh ArrayList, so after unparceling none of the three lists is null.
     */
    private static StockTradePankou createPankou(Parcel in) {
        StockTradePankou instance = new StockTradePankou();
        instance.symbol = in.readString();
        instance.timestamp = in.readLong();
        instance.price = ((Double) in.readValue(Double.class.getClassLoader()));
        instance.buyPct = ((Double) in.readValue(Double.class.getClassLoader()));
        instance.sellPct = ((Double) in.readValue(Double.class.getClassLoader()));
        instance.diff = in.readLong();
        instance.ratio = ((Double) in.readValue(Double.class.getClassLoader()));
        instance.level = in.readInt();

        instance.bid1 = new ArrayList<String>();
        in.readList(instance.bid1, String.class.getClassLoader());
        instance.ask1 = new ArrayList<String>();
        in.readList(instance.ask1, String.class.getClassLoader());
        instance.tradeItems = new ArrayList<PankouTradeItem>();
        in.readList(instance.tradeItems, PankouTradeItem.class.getClassLoader());
        return instance;
    }

    private static StockTradePankou[] createPankouArray(int size) {
        return new StockTradePankou[size];
    }

    /**
     * Any field added, removed or reordered here must change in createPankou too, or every later
     * field is read from the wrong position.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(symbol);
        dest.writeLong(timestamp);
        dest.writeValue(price);
        dest.writeValue(buyPct);
        dest.writeValue(sellPct);
        dest.writeLong(diff);
        dest.writeValue(ratio);
        dest.writeInt(level);
        dest.writeList(bid1);
        dest.writeList(ask1);
        dest.writeList(tradeItems);
    }

    public int describeContents() {
        return 0;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getBuyPct() {
        return buyPct;
    }

    public void setBuyPct(Double buyPct) {
        this.buyPct = buyPct;
    }


    public Double getSellPct() {
        return sellPct;
    }

    public void setSellPct(Double sellPct) {
        this.sellPct = sellPct;
    }

    public void setDiff(long diff) {
        this.diff = diff;
    }

    public void setRatio(Double ratio) {
        this.ratio = ratio;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<String> getBid1() {
        return bid1;
    }

    public void setBid1(List<String> bid1) {
        this.bid1 = bid1;
    }

    public List<String> getAsk1() {
        return ask1;
    }

    public void setAsk1(List<String> ask1) {
        this.ask1 = ask1;
    }

    public List<PankouTradeItem> getTradeItems() {
        return tradeItems;
    }

    /**
     * Returns false both when tradeItems is null and when it is empty.
     */
    public boolean hasTradeItems() {
        return tradeItems != null && tradeItems.size() > 0;
    }


    /**
     * Builds 2 * pankouCount + 1 rows. For pankouCount 2 with askPx "S" and bidPx "B", the result
     * is S2, S1, spacer, B1, B2, and a count of zero or less returns only the spacer.
     */
    public List<VerticalPankouItem> buildVerticalItems(String bidPx, String askPx, int pankouCount) {
        List<VerticalPankouItem> ary = new ArrayList<>();
        List<VerticalPankouItem> ary2 = new ArrayList<>();
        int count = 0;
        while (count < pankouCount ) {
            // i is the zero-based index into tradeItems, and count, already incremented, is the
            // one-based level used in the row names.
            int i = count;
            count++;
            PankouTradeItem item = null;
            // Levels beyond the data get an empty item. Because price and volume are read from its
            // fields rather than its getters, those rows carry null, not 0.
            if(tradeItems.size() <= i) {
                item = new PankouTradeItem();
            } else {
                item = tradeItems.get(i);
            }

            VerticalPankouItem item1 = new VerticalPankouItem();
            VerticalPankouItem item2 = new VerticalPankouItem();
            StringBuilder sb = new StringBuilder();
            item1.type = 2;
            sb.append(askPx).append(count);
            item1.name = sb.toString();
            item1.price = item.sellPrice;
            item1.volume = item.sellVolume;

            item2.type = 1;
            // The builder is reused, so it is cleared before the bid name is built. Without that,
            // the bid name would start with the ask name.
            sb.delete(0, sb.length());
            item2.name = sb.append(bidPx).append(count).toString();
            item2.price = item.buyPrice;
            item2.volume = item.buyVolume;
            ary.add(item1);
            ary2.add(item2);
        }

        // Reversing puts the deepest ask first, so asks count down toward the spacer while bids
        // count up away from it.
        Collections.reverse(ary);

        List<VerticalPankouItem> resItems = new ArrayList<>();

        resItems.addAll(ary);
        // The spacer has type 0 and leaves name, price and volume null.
        VerticalPankouItem spaceItem = new VerticalPankouItem();
        spaceItem.type = 0;
        resItems.add(spaceItem);
        resItems.addAll(ary2);
        return resItems;
    }

    /**
     * Produces the same layout and count as buildVerticalItems, with every row built from an empty
     * item, so all prices and volumes are null. It needs no instance or tradeItems.
     */
    public static List<VerticalPankouItem> buildBlankVerticalItems(String bidPx, String askPx, int pankouCount) {
        List<VerticalPankouItem> ary = new ArrayList<>();
        List<VerticalPankouItem> ary2 = new ArrayList<>();

        int count = 0;
        while (count < pankouCount ) {
            count++;

            PankouTradeItem item = new PankouTradeItem();



            VerticalPankouItem item1 = new VerticalPankouItem();
            VerticalPankouItem item2 = new VerticalPankouItem();
            StringBuilder sb = new StringBuilder();
            item1.type = 2;
            sb.append(askPx).append(count);
            item1.name = sb.toString();
            item1.price = item.sellPrice;
            item1.volume = item.sellVolume;

            item2.type = 1;
            sb.delete(0, sb.length());
            item2.name = sb.append(bidPx).append(count).toString();
            item2.price = item.buyPrice;
            item2.volume = item.buyVolume;
            ary.add(item1);
            ary2.add(item2);
        }

        Collections.reverse(ary);

        List<VerticalPankouItem> resItems = new ArrayList<>();

        resItems.addAll(ary);
        VerticalPankouItem spaceItem = new VerticalPankouItem();
        spaceItem.type = 0;
        resItems.add(spaceItem);
        resItems.addAll(ary2);
        return resItems;
    }

    public void setTradeItems(List<PankouTradeItem> tradeItems) {
        this.tradeItems = tradeItems;
    }


    /**
     * One row of the vertical ladder. price and volume come straight from PankouTradeItem fields,
     * so either may be null.
     */
    public static class VerticalPankouItem {
        public int type = 0; // 0: spacer, 1: bid, 2: ask
        public String name;
        public Double price;
        public Long volume;

        @Override
        public String toString() {
            return "VerticalPankouItem{" +
                    "type=" + type +
                    ", name='" + name + '\'' +
                    ", price=" + price +
                    ", volume=" + volume +
                    '}';
        }
    }

    /**
     * One order-book level holding both the buy side and the sell side. The getters return 0 in
     * place of null, but code in this file reads buyPrice, sellPrice and the volume fields
     * directly and so sees the raw nulls.
     */
    public static class PankouTradeItem implements Parcelable {

        private Long buyVolume;


        private Long sellVolume;

        private Integer buyNumber;

        private Integer sellNumber;


        public Double buyPrice;

        public Double sellPrice;

        public static final Creator<PankouTradeItem> CREATOR = new Creator() {
            public PankouTradeItem createFromParcel(Parcel in) {
                return createItem(in);
            }

            public PankouTradeItem[] newArray(int size) {
                return createItemArray(size);
            }
        };

        public PankouTradeItem() {
        }

        /**
         * Reads buyPrice, sellPrice, buyVolume, sellVolume, buyNumber and sellNumber in the same
         * order writeToParcel writes them, and readValue keeps nulls as null.
         */
        private static PankouTradeItem createItem(Parcel in) {
            PankouTradeItem bp = new PankouTradeItem();
            bp.buyPrice = ((Double) in.readValue(Double.class.getClassLoader()));
            bp.sellPrice = ((Double) in.readValue(Double.class.getClassLoader()));
            bp.buyVolume = ((Long) in.readValue(Long.class.getClassLoader()));
            bp.sellVolume = ((Long) in.readValue(Long.class.getClassLoader()));
            bp.buyNumber = (Integer) in.readValue(Integer.class.getClassLoader());
            bp.sellNumber = (Integer) in.readValue(Integer.class.getClassLoader());
            return bp;
        }

        private static PankouTradeItem[] createItemArray(int size) {
            return new PankouTradeItem[size];
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(buyPrice);
            dest.writeValue(sellPrice);
            dest.writeValue(buyVolume);
            dest.writeValue(sellVolume);
            dest.writeValue(buyNumber);
            dest.writeValue(sellNumber);


        }

        public int describeContents() {
            return 0;
        }

        /**
         * When the field is unset, the unboxed result is 0.0. The same null-to-zero rule holds for
         * every getter below.
         */
        public Double getBuyPrice() {
            return buyPrice == null ? 0 : buyPrice;
        }

        public void setBuyPrice(Double buyPrice) {
            this.buyPrice = buyPrice;
        }

        public Double getSellPrice() {
            return sellPrice == null ? 0 : sellPrice;
        }

        public void setSellPrice(Double sellPrice) {
            this.sellPrice = sellPrice;
        }


        public Long getBuyVolume() {
            return buyVolume == null ? 0 : buyVolume;
        }

        public void setBuyVolume(Long buyVolume) {
            this.buyVolume = buyVolume;
        }

        public Long getSellVolume() {
            return sellVolume == null ? 0 : sellVolume;
        }

        public void setSellVolume(Long sellVolume) {
            this.sellVolume = sellVolume;
        }

        public Integer getBuyNumber() {
            return buyNumber == null ? 0 : buyNumber;
        }

        public void setBuyNumber(Integer buyNumber) {
            this.buyNumber = buyNumber;
        }

        public Integer getSellNumber() {
            return sellNumber == null ? 0 : sellNumber;
        }

        public void setSellNumber(Integer sellNumber) {
            this.sellNumber = sellNumber;
        }

        @Override
        public String toString() {
            return "PankouTradeItem{" +
                    "buyPrice=" + buyPrice +
                    ", sellPrice=" + sellPrice +
                    ", buyVolume=" + buyVolume +
                    ", sellVolume=" + sellVolume +
                    ", buyNumber=" + buyNumber +
                    ", sellNumber=" + sellNumber +
                    '}';
        }

    }



}
