/*
 * Describes one portfolio group (its id, name, ordering, type, category, timestamps and symbol
 * count), which Gson can read from JSON and Android can pass between components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must handle the same ten fields in the same order,
 * because a Parcel carries no field names. The nested Type, Category and PortfolioID classes hold
 * the int codes used for the type, the category and the preset group ids.
 */
package com.sollenex.android.stockmodule.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Portfolio implements Parcelable {
    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private int orderId;
    @Expose
    private boolean include;
    @Expose
    private int type;
    @Expose
    private long uid;
    @Expose
    private int category;
    @Expose
    @SerializedName("created_at")
    private long createdAt;
    @Expose
    @SerializedName("updated_at")
    private long updatedAt;
    @Expose
    @SerializedName("symbol_count")
    private int symbolCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public boolean isInclude() {
        return include;
    }

    public void setInclude(boolean include) {
        this.include = include;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * Boxes the primitive into a Long, so it never returns null. The matching setter unboxes its
     * argument, so passing null throws NullPointerException.
     */
    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Boxes like createdAt: it never returns null, and setUpdatedAt(null) throws
     * NullPointerException.
     */
    public Long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getSymbolCount() {
        return symbolCount;
    }

    public void setSymbolCount(int symbolCount) {
        this.symbolCount = symbolCount;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(orderId);
        // A Parcel has no boolean slot here, so true is written as 1 and false as 0, and the
        // reader treats only 1 as true.
        dest.writeInt(include ? 1 : 0);
        dest.writeInt(type);
        dest.writeLong(uid);
        dest.writeInt(category);
        // The timestamps are written as longs and must stay in this position, between category and
        // symbolCount, to match the reader.
        dest.writeLong(createdAt);
        dest.writeLong(updatedAt);
        dest.writeInt(symbolCount);
    }

    /**
     * Parcelable requires a public static field named CREATOR, so renaming it breaks unparcelling.
     */
    public final static Creator<Portfolio> CREATOR = new Creator<Portfolio>() {
        @Override
        public Portfolio createFromParcel(Parcel source) {
            // Uses the implicit no-arg constructor and reads the fields in write order. A mismatch
            // shifts every later value, for example an int slot being read as the name string.
            Portfolio portfolio = new Portfolio();
            portfolio.id = source.readInt();
            portfolio.name = source.readString();
            portfolio.orderId = source.readInt();
            portfolio.include = source.readInt() == 1;
            portfolio.type = source.readInt();
            portfolio.uid = source.readLong();
            portfolio.category = source.readInt();
            portfolio.createdAt = source.readLong();
            portfolio.updatedAt = source.readLong();
            portfolio.symbolCount = source.readInt();
            return portfolio;
        }

        @Override
        public Portfolio[] newArray(int size) {
            return new Portfolio[size];
        }
    };

    public static class Type {
        /**
         * ALL is -1, the same value as PortfolioID.STOCK_PORTFOLIOID_ALL.
         */
        public static final int ALL = -1;
        public static final int CUSTOM = 1;
    }

    public static class Category {
        public static final int STOCK = 1;//股票＋指数
        public static final int FUND = 2;//基金
        public static final int CUBE = 3;//组合
    }

    /**
     * 股票、组合、基金分组的预置id
     */
    public static class PortfolioID{
        /**
         * All preset ids are negative, and each value is distinct within this class, so any one of
         * them identifies a single preset group.
         */
        public static final int STOCK_PORTFOLIOID_ALL = -1;// 全部
        public static final int STOCK_PORTFOLIOID_SIMULATE = -4;
        public static final int STOCK_PORTFOLIOID_HS = -5;// 沪深
        public static final int STOCK_PORTFOLIOID_US = -6;// 美股
        public static final int STOCK_PORTFOLIOID_HK = -7;// 港股
        public static final int STOCK_PORTFOLIOID_RECENT_HISTORY = -8;// 最近浏览

        public static final int CUBE_PORTFOLIOID_ALL = -120;// 全部
        public static final int CUBE_PORTFOLIOID_MINE = -24;// 我的组合
        public static final int CUBE_PORTFOLIOID_HS = -27;// 沪深
        public static final int CUBE_PORTFOLIOID_US = -25;// 美股
        public static final int CUBE_PORTFOLIOID_HK = -26;// 港股

        public static final int FUND_PORTFOLIOID_ALL = -110;// 全部基金
        public static final int FUND_PORTFOLIOID_FUND = -17;// 公募基金
        public static final int FUND_PORTFOLIOID_PRIVATE = -16;// 私募基金
    }
}
