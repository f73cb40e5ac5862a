package com.sollenex.android.stockmodule.portfolio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.portfolio.setting.StockSettingStore;

import com.sollenex.android.commonui.theme.SNBThemeType;
import com.sollenex.android.commonui.theme.ThemeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The watch list's gesture setting: its picture shows the chosen mode, and a choice is kept. */
@RunWith(RobolectricTestRunner.class)
public class StockSettingGestureSettingActivityTest {

    /** No choice stored, on the day theme (the theme is kept in memory for the process: a test before may have left night on). */
    @Before
    public void start() {
        StockSettingStore.cacheGestureSetting(null);
        ThemeManager.getInstance().setTheme(SNBThemeType.DAY);
    }

    @After
    public void forgetTheChoice() {
        StockSettingStore.cacheGestureSetting(null);
    }

    @Test
    public void choosingTheIndexModeShowsItsPictureAndKeepsIt() {
        StockSettingGestureSettingActivity activity = Robolectric.buildActivity(StockSettingGestureSettingActivity.class).setup().get();
        ImageView picture = activity.findViewById(R.id.display_pic);
        assertEquals(R.drawable.gesture_group, shadowOf(picture.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.gesture_index).performClick();

        assertEquals(R.drawable.gesture_index, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertEquals(2, StockSettingStore.getGestureSetting().getValue());
    }
}
