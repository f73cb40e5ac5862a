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
        AppInitializer.init(RuntimeEnvironment.getApplication());
        StockSettingActivity activity = Robolectric.buildActivity(StockSettingActivity.class).setup().get();
        assertEquals("红涨绿跌", ((TextView) activity.findViewById(R.id.text_stock_color)).getText().toString());
    }
}
