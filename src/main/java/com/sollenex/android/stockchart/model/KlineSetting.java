package com.sollenex.android.stockchart.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The k-line chart settings: the keys of the switched-on main-chart (top) and auxiliary (bottom)
 * indicators in the user's order, the candle style (1 draws every candle as a line) and whether
 * the price gaps (缺口) are drawn. Minute k-lines have no daily valuation data, so their bottom
 * list leaves those indicators out.
 */
public class KlineSetting {

    /** indicators drawn from daily data only */
    private static final List<String> DAILY_ONLY = Arrays.asList("PE", "PB", "PS", "PCF", "总市值",
            "陆股通持股", "港股通持股", "两融差额");

    public int candleStyle;
    public boolean qkEnable;

    private boolean minuteKline;
    private List<String> topIndicatorList = new ArrayList<>();
    private List<String> bottomIndicatorList = new ArrayList<>();

    public List<String> getTopIndicatorList() {
        return topIndicatorList;
    }

    /** keeps the keys of the switched-on items, in their order */
    public void setTopIndicatorList(List<IndicatorSettingItem> items) {
        topIndicatorList = enabledKeys(items);
    }

    public boolean isEmptyTopIndicatorList() {
        return topIndicatorList.isEmpty();
    }

    public List<String> getBottomIndicatorList() {
        if (!minuteKline) {
            return bottomIndicatorList;
        }
        List<String> list = new ArrayList<>(bottomIndicatorList);
        list.removeAll(DAILY_ONLY);
        return list;
    }

    public void setBottomIndicatorList(List<IndicatorSettingItem> items) {
        bottomIndicatorList = enabledKeys(items);
    }

    public void setMinuteKline(boolean minuteKline) {
        this.minuteKline = minuteKline;
    }

    private static List<String> enabledKeys(List<IndicatorSettingItem> items) {
        List<String> keys = new ArrayList<>();
        if (items != null) {
            for (IndicatorSettingItem item : items) {
                if (item != null && item.isEnable()) {
                    keys.add(item.getKey());
                }
            }
        }
        return keys;
    }
}
