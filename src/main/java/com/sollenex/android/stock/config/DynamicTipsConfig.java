/*
 * Reads the notice switch of the abnormal-info settings on every call; nothing is cached here.
 */
package com.sollenex.android.stock.config;

import com.sollenex.android.stockmodule.portfolio.setting.AbnormalInfoSettings;

/**
 * 盘口（异动）提示开关：跟随异动提醒设置里的 "notice" 项。
 */
public class DynamicTipsConfig {

    public static boolean isEnabled() {
        return AbnormalInfoSettings.isNoticeEnabled();
    }
}
