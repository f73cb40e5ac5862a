/*
 * Holds one stock quote as fields with getters and setters and offers eight Comparators for
 * sorting quotes. They sort by symbol, change, percentage or current price, in either direction.
 * Parcelling goes through ParcelFields, which writes every non-static, non-transient field (all
 * sixteen here) in field-name order. It reads them back into an object built by the no-argument
 * constructor. Symbol sorts go through compareText so that a null symbol does not throw; the
 * numeric sorts use Double.compare.
 */
package com.sollenex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Comparator;

/**
 * The quote of one stock in the user's portfolio (or a quote page): prices, change, and the
 * after-hours trade where the market has one.
 */
public class PortFolio implements SnowBallType, Parcelable {
    private String symbol;
    private String code;
    private String name;
    private String exchange;
    private String type;
    private String priceCurrency;
    private double current;
    private double change;
    private double percentage;
    private double last_close;
    private int count;
    /**
     * Calendar is Serializable and not Parcelable, so Parcel.writeValue stores this field and
     * afterHoursTime as serialized objects.
     */
    private Calendar updatedTime;
    private double afterHoursChg;
    private double afterHoursPct;
    private Calendar afterHoursTime;
    /**
     * Boxed so it can be null while the state is not yet known. isFollowing reads null as false,
     * and a parcel carries the null through because the field is not primitive.
     */
    private Boolean following;

    /**
     * Needed by ParcelFields.read, which builds each PortFolio from a parcel with this constructor
     * before setting its fields. Without it, reading would throw IllegalStateException.
     */
    public PortFolio() {
    }

    public PortFolio(String symbol) {
        this.symbol = symbol;
    }

    /**
     * A stock found by search: the search answers give its symbol as the code.
     */
    public PortFolio(String name, String symbol) {
        this.name = name;
        this.symbol = symbol;
        // Both code and symbol hold the given symbol; every other field stays null or zero.
        this.code = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
    }

    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public double getChange() {
        return change;
    }

    public void setChange(double change) {
        this.change = change;
    }

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public double getLast_close() {
        return last_close;
    }

    public void setLast_close(double last_close) {
        this.last_close = last_close;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Calendar getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(Calendar updatedTime) {
        this.updatedTime = updatedTime;
    }

    public double getAfterHoursChg() {
        return afterHoursChg;
    }

    public void setAfterHoursChg(double afterHoursChg) {
        this.afterHoursChg = afterHoursChg;
    }

    public double getAfterHoursPct() {
        return afterHoursPct;
    }

    public void setAfterHoursPct(double afterHoursPct) {
        this.afterHoursPct = afterHoursPct;
    }

    public Calendar getAfterHoursTime() {
        return afterHoursTime;
    }

    public void setAfterHoursTime(Calendar afterHoursTime) {
        this.afterHoursTime = afterHoursTime;
    }

    /**
     * Unknown (not yet asked) counts as not followed.
     */
    public boolean isFollowing() {
        // A null value gives false instead of the NullPointerException that unboxing null would
        // throw.
        return following != null && following;
    }

    public void setFollowing(Boolean following) {
        this.following = following;
    }

    /** Symbol, Z to A. */
    public static class SortByStockSymbolDown implements Comparator<PortFolio> {
        @Override
        public int compare(PortFolio a, PortFolio b) {
            // The arguments are swapped against SortByStockSymbolUp to reverse the order. For the
            // same reason a null symbol sorts after every text here.
            return compareText(b.symbol, a.symbol);
        }
    }

    /** Symbol, A to Z. */
    public static class SortByStockSymbolUp implements Comparator<PortFolio> {
        @Override
        public int compare(PortFolio a, PortFolio b) {
            return compareText(a.symbol, b.symbol);
        }
    }

    /** Change, largest first. */
    public static class SortByChangeDown implements Comparator<PortFolio> {
        @Override
        public int compare(PortFolio a, PortFolio b) {
            // Double.compare gives a total order, with NaN above every number and -0.0 below 0.0,
            // so sorting does not break where < or subtraction would.
            return Double.compare(b.change, a.change);
        }
    }

    /** Change, smallest first. */
    public static class SortByChangeUp implements Comparator<PortFolio> {
        @Override
        public int compare(PortFolio a, PortFolio b) {
            return Double.compare(a.change, b.change);
        }
    }

    /** Percentage, largest first. */
    public static class SortByPercentageDown implements Comparator<PortFolio> {
        @Override
        public int compare(PortFolio a, PortFolio b) {
            return Double.compare(b.percentage, a.percentage);
        }
    }

    /** Percentage, smallest first. */
    public static class SortByPercentageUp implements Comparator<PortFolio> {
        @Override
        public int compare(PortFolio a, PortFolio b) {
            return Double.compare(a.percentage, b.percentage);
        }
    }

    /** Current price, highest first. */
    public static class SortByCurrentPriceDown implements Comparator<PortFolio> {
        @Override
        public int compare(PortFolio a, PortFolio b) {
            return Double.compare(b.current, a.current);
        }
    }

    /** Current price, lowest first. */
    public static class SortByCurrentPriceUp implements Comparator<PortFolio> {
        @Override
        public int compare(PortFolio a, PortFolio b) {
            return Double.compare(a.current, b.current);
        }
    }

    /**
     * Null sorts before any text.
     */
    static int compareText(String a, String b) {
        // Example: compareText(null, "A") is -1 and compareText("A", null) is 1, so nulls come
        // first in an A-to-Z sort, and two nulls are equal. Non-null texts use String.compareTo,
        // which orders by char value, so "Z" sorts before "a".
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the sixteen fields in name order; the flags argument is not used.
        ParcelFields.write(this, dest);
    }

    /**
     * Android finds this static field by name when reading a PortFolio from a parcel. Its static
     * modifier keeps it out of the fields ParcelFields writes.
     */
    public static final Parcelable.Creator<PortFolio> CREATOR = new Parcelable.Creator<PortFolio>() {
        @Override
        public PortFolio createFromParcel(Parcel source) {
            return ParcelFields.read(PortFolio.class, source);
        }

        @Override
        public PortFolio[] newArray(int size) {
            return new PortFolio[size];
        }
    };
}
