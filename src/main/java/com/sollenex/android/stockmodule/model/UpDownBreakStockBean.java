/*
 * Holds one stock of the limit lists as Gson fills it. No field carries SerializedName, so the
 * snake_case field names are the JSON keys themselves, and renaming a field breaks its mapping.
 * The class is read-only: each field has a getter and none has a setter.
 */
package com.sollenex.android.stockmodule.model;

/**
 * A stock of the limit-up and limit-down lists (/v5/stock/percent/stocks items): its quote, its limit times
 * (epoch ms) and counts; status is the list the stock stands on (1 to 4).
 */
public class UpDownBreakStockBean {
    private String name;
    private String symbol;
    /**
     * status is a primitive, so a missing key reads as 0, which lies outside the lists' 1 to 4.
     */
    private int status;
    /**
     * The quote values, times and counts are boxed, so a key the answer leaves out stays null, and
     * readers must check before unboxing.
     */
    private Double current;
    private Double percent;
    private Double chg;
    private Double open_percent;
    private Double seal_percent;
    private Long limit_up_time;
    private Long limit_down_time;
    private Long once_limit_up_time;
    private Long once_limit_down_time;
    /**
     * last_limit_up_day stays the server's text and is not converted to a time.
     */
    private String last_limit_up_day;
    private Integer once_limit_up_count;
    private Integer once_limit_down_count;
    /**
     * These primitive booleans read false when the key is absent.
     */
    private boolean keep_limit_up;
    private boolean keep_limit_down;

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getStatus() {
        return status;
    }

    public Double getCurrent() {
        return current;
    }

    public Double getPercent() {
        return percent;
    }

    public Double getChg() {
        return chg;
    }

    public Double getOpen_percent() {
        return open_percent;
    }

    public Double getSeal_percent() {
        return seal_percent;
    }

    public Long getLimit_up_time() {
        return limit_up_time;
    }

    public Long getLimit_down_time() {
        return limit_down_time;
    }

    public Long getOnce_limit_up_time() {
        return once_limit_up_time;
    }

    public Long getOnce_limit_down_time() {
        return once_limit_down_time;
    }

    public String getLast_limit_up_day() {
        return last_limit_up_day;
    }

    public Integer getOnce_limit_up_count() {
        return once_limit_up_count;
    }

    public Integer getOnce_limit_down_count() {
        return once_limit_down_count;
    }

    public boolean isKeep_limit_up() {
        return keep_limit_up;
    }

    public boolean isKeep_limit_down() {
        return keep_limit_down;
    }
}
