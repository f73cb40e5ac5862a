/*
 * Moves settings out of the legacy SharedPreferences classes into the newer Storage objects. Each
 * method first calls importFromPreferences and then clearAsync on its target stores, and it does
 * this on every call. It then checks a flag kept in SnowballPrefs. Only while the flag is false
 * does it copy the old entries key by key, clear the old file, repeat the import and clear, and
 * finally set the flag so that the copy runs once.
 */
package com.sollenex.android.base.migration;

import android.content.Context;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.base.legacy.DefaultPrefs;
import com.sollenex.android.base.legacy.LogonUserPrefs;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.legacy.UserPrivilegePrefs;
import com.sollenex.android.foundation.storage.Storage;
import com.sollenex.android.stockmodule.chartsetting.ChartSettingStorage;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.gear.account.AccountPreferences;

import java.util.Map;

public class MigrationUtils {

    /**
     * 迁移旧版本的偏好缓存
     */
    public static void migrateUserData(Context context) {
        Storage userPreferences = PreferenceHelper.getStorage();
        Storage snowballPrefs = SnowballPrefs.getEditor();
        Storage chartSettingStorage = ChartSettingStorage.getEditor();
        Storage stockNameStorage = StockPreferences.getStockNameStorage();
        // All four imports run before any clearAsync. This block runs on every call, before the
        // migrated flag is checked.
        userPreferences.importFromPreferences();
        snowballPrefs.importFromPreferences();
        chartSettingStorage.importFromPreferences();
        stockNameStorage.importFromPreferences();
        userPreferences.clearAsync();
        snowballPrefs.clearAsync();
        chartSettingStorage.clearAsync();
        stockNameStorage.clearAsync();
        if (SnowballPrefs.isOldDataMigrated(context)) {
            return;
        }
        long startTime = System.currentTimeMillis();
        // 用户特权配置迁移至新的存储空间
        for (Map.Entry entry : UserPrivilegePrefs.getPrefs(context).getAll().entrySet()) {
            PreferenceHelper.putValue((String) entry.getKey(), entry.getValue());
        }
        UserPrivilegePrefs.getPrefs(context).edit().clear().apply();
        userPreferences.importFromPreferences();
        userPreferences.clearAsync();
        // 默认偏好按 key 分别迁移至图表设置或默认存储空间
        for (Map.Entry entry : DefaultPrefs.getDefaultPrefs(context).getAll().entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            // Keys that ChartSettingStorage recognises go to the chart settings. All others go
            // through SnowballPrefs.setValue, which stores only String, Integer, Long, Float and
            // Boolean values, so a string-set entry is not carried over.
            if (ChartSettingStorage.checkName(key)) {
                ChartSettingStorage.putSetting(key, value);
                continue;
            }
            SnowballPrefs.setValue(key, value);
        }
        snowballPrefs.importFromPreferences();
        snowballPrefs.clearAsync();
        // The flag is set last, so an exception before this point leaves it false and the next
        // call repeats the copy.
        SnowballPrefs.markOldDataMigrated(context);
        LogManager.instance.debug("\u8fc1\u79fb\u7528\u6237\u6570\u636e\u8017\u8d39\u7684\u65f6\u95f4 interval = "
                + (System.currentTimeMillis() - startTime));
    }

    /**
     * 迁移旧版本的登录用户数据
     */
    public static void migrateLogonData(Context context) {
        Storage accountStorage = StockPreferences.getAccountStockStorage();
        accountStorage.importFromPreferences();
        accountStorage.clearAsync();
        // The logon-data flag is separate from the user-data flag, so each migration runs once on
        // its own.
        if (SnowballPrefs.isOldUserLogonDataMigrated(context)) {
            return;
        }
        long startTime = System.currentTimeMillis();
        // Copies each legacy logon entry into AccountPreferences before the legacy file is
        // cleared.
        for (Map.Entry entry : LogonUserPrefs.getPrefs().getAll().entrySet()) {
            AccountPreferences.putValue((String) entry.getKey(), entry.getValue());
        }
        LogonUserPrefs.clearPrefs();
        accountStorage.importFromPreferences();
        accountStorage.clearAsync();
        SnowballPrefs.markOldUserLogonDataMigrated(context);
        LogManager.instance.debug("\u8fc1\u79fb\u7528\u6237\u767b\u5f55\u6570\u636e\u8017\u8d39\u7684\u65f6\u95f4 interval = "
                + (System.currentTimeMillis() - startTime));
    }

}
