/*
 * Reads the notice switch of the important-event settings on every call; nothing is cached here.
 */
package com.sollenex.android.stock.config;

import com.sollenex.android.stockmodule.portfolio.setting.ImportantEventSettings;

/**
 * 大事提示开关：跟随大事提醒设置里的 "notice" 项。
 */
public class EventTipsConfig {

    public static boolean isEnabled() {
        return ImportantEventSettings.isNoticeEnabled();
    }
}
