package com.sollenex.android.stockmodule.portfolio;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.sollenex.android.base.AppInitializer;
import com.sollenex.android.stockmodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stock settings screen shows the stored rise/fall colour choice; with none stored, rises show in red. */
@RunWith(RobolectricTestRunner.class)
public class StockSettingActivityTest {

    @Test
    public void showsRedUpByDefault() {
        // not an earlier test's stored choice: the settings storage outlives a test
        com.sollenex.android.base.AppEngine.init(RuntimeEnvironment.getApplication());
        com.sollenex.android.base.legacy.SnowballPrefs.getEditor().remove(
                RuntimeEnvironment.getApplication().getString(R.string.key_stock_color));
        AppInitializer.init(RuntimeEnvironment.getApplication());
        com.sollenex.util.PrivilegeConfig.getInstance().setSource(com.sollenex.android.base.util.StockColorConfig.buildStockColorConfig());
        StockSettingActivity activity = Robolectric.buildActivity(StockSettingActivity.class).setup().get();
        assertEquals("红涨绿跌", ((TextView) activity.findViewById(R.id.text_stock_color)).getText().toString());
    }
}
