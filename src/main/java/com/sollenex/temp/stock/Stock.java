/*
 * Holds a stock's identity and, when a list supplies them, its last price, change and follow
 * state. Gson fills the exposed fields from JSON, and the constructors fill them from a quote or a
 * portfolio entry. The object can also be rebuilt from a Parcel. The Parcel constructor and
 * writeToParcel form one contract: both walk the same fourteen fields in the same order, so a
 * field added to one must be added to the other at the same position.
 */
package com.sollenex.temp.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A stock as search results, lists and screens pass it around: symbol, name and type, with the
 * follow flag and the last price and change when the list carries them.
 */
public class Stock implements Parcelable {

    @Expose
    private String symbol;
    @Expose
    private String name;
    @Expose
    private String code;
    /**
     * -1 marks that no type was set. It stays when neither a constructor nor the JSON gives one,
     * and the Parcel carries it through unchanged.
     */
    @Expose
    private int type = -1;
    @Expose
    @SerializedName("sub_type")
    private String subType;
    @Expose
    private String exchange;
    @Expose
    private double current;
    @Expose
    private double percent;
    @Expose
    private double percentage;
    @Expose
    @SerializedName("is_followed")
    private boolean followed;
    @Expose
    private boolean following;
    @Expose
    @SerializedName("trace_source")
    private String traceSource;
    @Expose
    @SerializedName("stock_id")
    private long stockId;
    /** an option's underlying stock */
    private String underlyingSymbol;

    public Stock() {
    }

    public Stock(String symbol) {
        this.symbol = symbol;
    }

    public Stock(String name, String symbol) {
        this.name = name;
        this.symbol = symbol;
    }

    /** The stock a quote is of: its symbol, names, type, exchange and last price. */
    public Stock(StockQuote quote) {
        // Only these eight fields are taken; the follow flags, percentage, stock id, trace source
        // and underlying symbol stay at their defaults. The quote's percent is a float and is
        // widened to double here.
        this.symbol = quote.getSymbol();
        this.name = quote.getName();
        this.code = quote.getCode();
        this.type = quote.getType();
        this.subType = quote.getSubType();
        this.exchange = quote.getExchange();
        this.current = quote.getCurrent();
        this.percent = quote.getPercent();
    }

    /** A portfolio entry as a stock; the entry has no code of its own, so its symbol stands for it. */
    public Stock(PortfolioStock stock) {
        this.symbol = stock.getSymbol();
        this.name = stock.getStockName();
        this.code = stock.getSymbol();
        this.type = stock.getType();
        this.exchange = stock.getExchange();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Each boolean comes back
     * from a single byte, where any non-zero value is true.
     */
    protected Stock(Parcel in) {
        symbol = in.readString();
        name = in.readString();
        code = in.readString();
        type = in.readInt();
        subType = in.readString();
        exchange = in.readString();
        current = in.readDouble();
        percent = in.readDouble();
        percentage = in.readDouble();
        followed = in.readByte() != 0;
        following = in.readByte() != 0;
        traceSource = in.readString();
        stockId = in.readLong();
        underlyingSymbol = in.readString();
    }

    /**
     * There is no setter, so the id arrives only through JSON or a Parcel; every constructor other
     * than the Parcel one leaves it at 0.
     */
    public long getStockId() {
        return stockId;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public String getExchange() {
        return exchange;
    }

    public double getCurrent() {
        return current;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public double getPercentage() {
        return percentage;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public String getTraceSource() {
        return traceSource;
    }

    public String getUnderlyingSymbol() {
        return underlyingSymbol;
    }

    public void setUnderlyingSymbol(String underlyingSymbol) {
        this.underlyingSymbol = underlyingSymbol;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor field for field. writeString accepts null,
        // so unset strings travel as null and come back as null.
        dest.writeString(symbol);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeInt(type);
        dest.writeString(subType);
        dest.writeString(exchange);
        dest.writeDouble(current);
        dest.writeDouble(percent);
        dest.writeDouble(percentage);
        // Each boolean is written as one byte, 1 for true and 0 for false, which the Parcel
        // constructor reads back with a non-zero test.
        dest.writeByte((byte) (followed ? 1 : 0));
        dest.writeByte((byte) (following ? 1 : 0));
        dest.writeString(traceSource);
        dest.writeLong(stockId);
        dest.writeString(underlyingSymbol);
    }

    /**
     * Android finds this field by name to rebuild stocks from parcels, using the protected Parcel
     * constructor.
     */
    public static final Creator<Stock> CREATOR = new Creator<Stock>() {
        @Override
        public Stock createFromParcel(Parcel in) {
            return new Stock(in);
        }

        @Override
        public Stock[] newArray(int size) {
            return new Stock[size];
        }
    };
}
