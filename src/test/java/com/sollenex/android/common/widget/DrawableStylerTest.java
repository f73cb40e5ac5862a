/*
 * Builds a ColorStateList from StyleAttributes through DrawableStyler.createTextColors and probes
 * it with state sets. A ColorStateList returns the first entry whose states match. Selected and
 * focused each map to their own color, a set without state_enabled gets the disabled color, and
 * enabled alone falls through to the normal color.
 */
package com.sollenex.android.common.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrawableStylerTest {

    @Test
    public void eachTextStateShowsItsOwnColor() {
        StyleAttributes styles = new StyleAttributes();
        styles.setTextNormalColor(Color.BLACK);
        styles.setTextSelectedColor(Color.RED);
        styles.setTextFocusedColor(Color.GREEN);
        styles.setTextDisabledColor(Color.GRAY);

        ColorStateList colors = DrawableStyler.createTextColors(new TextView(RuntimeEnvironment.getApplication()), styles);

        assertEquals(Color.RED, colors.getColorForState(new int[] {android.R.attr.state_enabled, android.R.attr.state_selected}, 0));
        assertEquals(Color.GREEN, colors.getColorForState(new int[] {android.R.attr.state_enabled, android.R.attr.state_focused}, 0));
        // An empty state set has no state_enabled, so it reaches the disabled color.
        assertEquals(Color.GRAY, colors.getColorForState(new int[] {}, 0));
        // Enabled with neither selected nor focused matches only the normal entry.
        assertEquals(Color.BLACK, colors.getColorForState(new int[] {android.R.attr.state_enabled}, 0));
    }
}
