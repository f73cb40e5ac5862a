/*
 * Seeds the default preferences with one chart key and one general key, runs the user-data
 * migration, and checks where each value lands. The chart key must end up in the chart setting
 * storage and the other key in SnowballPrefs. The old data must also be marked as migrated.
 */
package com.sollenex.android.base.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.rensara.framework.AppContext;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.legacy.DefaultPrefs;
import com.sollenex.android.base.legacy.LegacyStorageInitializer;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.stockmodule.chartsetting.ChartSettingStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MigrationUtilsTest {

    @Test
    public void chartKeysGoToChartSettingsAndTheRestToSnowballPrefs() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        AppEngine.init(app);
        // The legacy storage contexts are set up before the default preferences are written to.
        LegacyStorageInitializer.initContexts(app);
        // commit writes synchronously, so both values are stored before the migration reads them.
        DefaultPrefs.getDefaultPrefs(app).edit()
                .putString("key_setting_kline_qk", "before")
                .putString("last_tab", "quotes")
                .commit();

        MigrationUtils.migrateUserData(app);

        // The empty default makes the assert fail if the key was not moved.
        assertEquals("before", ChartSettingStorage.getEditor().getString("key_setting_kline_qk", ""));
        assertEquals("quotes", SnowballPrefs.getString(app, "last_tab", ""));
        assertTrue(SnowballPrefs.isOldDataMigrated(app));
        // the chart settings keep the context of their first caller: later tests read this key as a boolean
        ChartSettingStorage.getEditor().remove("key_setting_kline_qk");
    }
}
