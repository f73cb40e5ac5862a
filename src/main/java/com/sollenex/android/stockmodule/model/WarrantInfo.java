/*
 * Holds one warrant row as Gson fills it from the query items. Snake_case keys reach camelCase
 * fields through SerializedName, and the remaining fields match their keys by name. Every number
 * is a primitive double or long, so a key the server leaves out reads as 0 rather than null, and a
 * screen cannot tell that from a real zero.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.SerializedName;

/**
 * A Hong Kong warrant of the warrant query (/v5/stock/hk/warrant/query items): its quote, expiry (epoch ms),
 * strike and call prices and the warrant ratios.
 */
public class WarrantInfo {
    private String name;
    private String symbol;
    /**
     * delay is the only field with a setter, so it can be changed after parsing, while the others
     * stay as parsed.
     */
    private boolean delay;
    /**
     * The quote fields current, percent, chg, volume and amount are primitives, so a missing value
     * shows as 0.
     */
    private double current;
    private double percent;
    private double chg;
    private double volume;
    private double amount;
    @SerializedName("expiration_date")
    private long expirationDate;
    @SerializedName("strike_price")
    private double strikePrice;
    /**
     * The ratio and rate fields are kept exactly as the server sends them, with no scaling done
     * here.
     */
    @SerializedName("outstanding_ratio")
    private double outstandingRatio;
    @SerializedName("premium_rate")
    private double premiumRate;
    private double moneyness;
    @SerializedName("implied_volatility")
    private double impliedVolatility;
    @SerializedName("effective_gearing")
    private double effectiveGearing;
    @SerializedName("call_price")
    private double callPrice;
    @SerializedName("distance_call_rate")
    private double distanceCallRate;
    @SerializedName("gearing_ratio")
    private double gearingRatio;
    @SerializedName("conversion_ratio")
    private double conversionRatio;
    private double delta;
    /**
     * tick_size is the only per-warrant price step carried here, read straight from the answer.
     */
    @SerializedName("tick_size")
    private double tickSize;

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    public boolean isDelay() {
        return delay;
    }

    public void setDelay(boolean delay) {
        this.delay = delay;
    }

    public double getCurrent() {
        return current;
    }

    public double getPercent() {
        return percent;
    }

    public double getChg() {
        return chg;
    }

    public double getVolume() {
        return volume;
    }

    public double getAmount() {
        return amount;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public double getStrikePrice() {
        return strikePrice;
    }

    public double getOutstandingRatio() {
        return outstandingRatio;
    }

    public double getPremiumRate() {
        return premiumRate;
    }

    public double getMoneyness() {
        return moneyness;
    }

    public double getImpliedVolatility() {
        return impliedVolatility;
    }

    public double getEffectiveGearing() {
        return effectiveGearing;
    }

    public double getCallPrice() {
        return callPrice;
    }

    public double getDistanceCallRate() {
        return distanceCallRate;
    }

    public double getGearingRatio() {
        return gearingRatio;
    }

    public double getConversionRatio() {
        return conversionRatio;
    }

    public double getDelta() {
        return delta;
    }

    public double getTickSize() {
        return tickSize;
    }
}
