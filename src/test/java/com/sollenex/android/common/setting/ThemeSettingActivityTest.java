/*
 * Checks the theme settings screen. Choosing night changes the theme, relaunches the screen marked
 * as changed, and carries activity_from along; pressing back on the changed screen opens the
 * settings screen with CLEAR_TOP and finishes. ThemeManager holds the theme statically, so the
 * After hook puts it back to DAY.
 */
package com.sollenex.android.common.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.rensara.framework.base.swipe.SwipeLayout;

import com.sollenex.android.R;
import com.sollenex.android.commonui.theme.SNBThemeType;
import com.sollenex.android.commonui.theme.ThemeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Picking the night pattern turns the app to night and opens the screen again as changed; back from
 * the changed screen rebuilds the settings screen it came from.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeSettingActivityTest {

    @After
    public void backToDay() {
        // The theme is static and outlives the stored choice of an earlier test, so it is set, not toggled.
        ThemeManager.getInstance().setTheme(SNBThemeType.DAY);
    }

    @Test
    public void nightPatternSwitchesThemeAndBackRebuildsTheSettings() {
        // Earlier tests may have left the theme at night, so day is set explicitly before the day
        // row is checked.
        backToDay();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ThemeSettingActivity.class)
                .putExtra("activity_from", 1);
        ThemeSettingActivity activity = Robolectric.buildActivity(ThemeSettingActivity.class, start).setup().get();
        assertTrue(activity.findViewById(R.id.day_pattern).isSelected());

        activity.findViewById(R.id.night_pattern).performClick();

        assertEquals(SNBThemeType.NIGHT, ThemeManager.getInstance().getCurrentTheme(activity));
        // The relaunch is checked on the intent the activity started, because Robolectric records
        // the intent rather than launching it.
        Intent relaunch = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeSettingActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(relaunch.getBooleanExtra("extra_is_theme_changed", false));
        assertEquals(1, relaunch.getIntExtra("activity_from", 0));

        // The changed screen is built from the relaunch intent itself, so it sees
        // extra_is_theme_changed as true.
        ThemeSettingActivity changed = Robolectric.buildActivity(ThemeSettingActivity.class, relaunch).setup().get();
        assertTrue(changed.findViewById(R.id.night_pattern).isSelected());
        changed.onBackPressed();
        Intent back = Shadows.shadowOf(changed).getNextStartedActivity();
        assertEquals("com.sollenex.android.common.setting.NewSettingActivity", back.getComponent().getClassName());
        // Masking with the flag checks that CLEAR_TOP is set, whatever other flags are on the
        // intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(back.getBooleanExtra("extra_is_theme_changed", false));
        assertTrue(changed.isFinishing());
    }

    @Test
    public void byNightThePageThatSwipesBackLiesOnTheNightGround() {
        // The theme is set to night before the activity is built, so the page is created with
        // night colours.
        ThemeManager.getInstance().setTheme(SNBThemeType.NIGHT);
        ThemeSettingActivity activity = Robolectric.buildActivity(ThemeSettingActivity.class).setup().get();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        SwipeLayout swipe = null;
        // Scans the decor view's direct children and keeps the last SwipeLayout found. If none is
        // found, swipe stays null and the assertion below fails with a NullPointerException.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof SwipeLayout) {
                swipe = (SwipeLayout) decor.getChildAt(i);
            }
        }
        // the page that the swipe drags holds the night theme's ground, not a fixed white
        assertEquals(0xFF161A22, ((ColorDrawable) swipe.getChildAt(0).getBackground()).getColor());
    }
}
