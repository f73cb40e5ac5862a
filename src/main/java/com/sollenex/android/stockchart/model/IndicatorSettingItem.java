package com.sollenex.android.stockchart.model;

/**
 * One indicator of the chart settings lists: its shown name, the key the charts draw it by
 * ("MA", "成交量" ...) and whether the user keeps it switched on. Stored as JSON by the settings.
 */
public class IndicatorSettingItem {

    private String name;
    private String key;
    private boolean enable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
