package com.sollenex.android.trade.model;

import android.text.TextUtils;

import com.sollenex.android.trade.TradeConfigs;

/**
 * Switches of the trade module config that apply per broker.
 */
public class SnowxTraderConfig {

    /** 收益分析: open for a broker when the "income_open" list holds it with value "1". */
    public static boolean isIncomeOpen(String tid) {
        for (SnowxTraderConfigItem item : TradeConfigs.getConfigItems(TradeConfigs.KEY_INCOME_OPEN)) {
            if (!TextUtils.isEmpty(tid) && tid.equals(item.getTid()) && "1".equals(item.getConfigValue())) {
                return true;
            }
        }
        return false;
    }
}
