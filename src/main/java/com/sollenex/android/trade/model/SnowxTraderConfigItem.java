package com.sollenex.android.trade.model;

import com.google.gson.annotations.SerializedName;

/**
 * One choice of a broker setting from the trade module config: the value stored and the message
 * shown for it; tid names the broker it applies to (empty for all).
 */
public class SnowxTraderConfigItem {
    private String tid;
    @SerializedName("config_value")
    private String configValue;
    @SerializedName("config_message")
    private String configMessage;

    public String getTid() {
        return tid;
    }

    public String getConfigValue() {
        return configValue;
    }

    public String getConfigMessage() {
        return configMessage;
    }
}
