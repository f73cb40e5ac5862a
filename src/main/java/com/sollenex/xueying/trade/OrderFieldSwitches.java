/*
 * Holds the edit switches that Gson fills from the exposed keys. The order fragments read them
 * through the boolean getters and the type list to enable or disable each form control.
 */
package com.sollenex.xueying.trade;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Per-field edit switches of an order; a value of 1 enables the field.
 */

public class OrderFieldSwitches {

    /**
     * Any value other than 1 reads as disabled, including the default 0 when a key is absent.
     */
    @Expose
    private int amount;
    @Expose
    private int price;
    @Expose
    private int duration;
    @Expose
    private int direction;
    @Expose
    private int pmah;
    /**
     * A comma-separated list of order types read from the "type" key. StopLimitOrderFragment
     * splits it on commas without trimming.
     */
    @Expose
    @SerializedName("type")
    private String typeList;
    @Expose
    private int stopPrice;
    @Expose
    private int trailAmount;
    @Expose
    private int symbol;
    @Expose
    private int limitOffset;

    public boolean isAmountEnabled() {
        return amount == 1;
    }

    public boolean isPriceEnabled() {
        return price == 1;
    }

    public boolean isDurationEnabled() {
        return duration == 1;
    }

    public boolean isDirectionEnabled() {
        return direction == 1;
    }

    public boolean isPmahEnabled() {
        return pmah == 1;
    }

    public String getTypeList() {
        return typeList;
    }

    public boolean isStopPriceEnabled() {
        return stopPrice == 1;
    }

    public boolean isTrailAmountEnabled() {
        return trailAmount == 1;
    }

    public boolean isLimitOffsetEnabled() {
        return limitOffset == 1;
    }
}
