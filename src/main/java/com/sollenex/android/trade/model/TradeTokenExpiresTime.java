package com.sollenex.android.trade.model;

/**
 * How long a broker's trade password stays valid, in minutes.
 */
public enum TradeTokenExpiresTime {
    FIFTEEN(15),
    SIXTY(60),
    THREE_HOUR(180);

    private final int value;

    TradeTokenExpiresTime(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static TradeTokenExpiresTime defaultValue() {
        return FIFTEEN;
    }

    /** Unknown values give the default. */
    public static TradeTokenExpiresTime fromValue(int value) {
        for (TradeTokenExpiresTime time : values()) {
            if (time.value == value) {
                return time;
            }
        }
        return defaultValue();
    }
}
