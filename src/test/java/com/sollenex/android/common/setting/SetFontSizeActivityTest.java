/*
 * Checks that tapping the right end of the font size slider stores the largest level and resizes
 * the sample text. Pixel sizes are compared with a tolerance because the dip-to-px conversion
 * produces floats.
 */
package com.sollenex.android.common.setting;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.commonui.text.TextSizeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Tapping the largest tick keeps the largest font size level and the sample text grows to it.
 */
@RunWith(RobolectricTestRunner.class)
public class SetFontSizeActivityTest {

    /**
     * Converts a dip value to pixels using the view's display metrics, which puts it in the same
     * unit as TextView.getTextSize.
     */
    private static float px(View view, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, view.getResources().getDisplayMetrics());
    }

    @Test
    public void tappingTheLargestTickKeepsItAndResizesTheSample() {
        SetFontSizeActivity activity = Robolectric.buildActivity(SetFontSizeActivity.class).setup().get();
        TextView preview = activity.findViewById(R.id.font_size_preview);
        // Before any tap, the sample text has the size for level 1, within half a pixel.
        assertEquals(px(preview, TextSizeUtil.getTextSize(1)), preview.getTextSize(), 0.5f);

        View slider = activity.findViewById(R.id.font_size_view);
        // The slider is measured and laid out at 1080 by 300 px by hand, so it has a real size to
        // map the touch position against.
        slider.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 1080, 300);
        long now = SystemClock.uptimeMillis();
        // x 1079 is the last pixel column of a 1080-wide slider, and y 150 is its vertical middle;
        // DOWN and then UP, 50 ms apart, make up one tap.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1079, 150, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1079, 150, 0));

        // The default of 1 is returned when the key is missing, so a tap that stored nothing would
        // fail with 1 rather than 3.
        assertEquals(3, SnowballPrefs.getInt(activity, activity.getString(R.string.key_font_size_level), 1));
        assertEquals(px(preview, TextSizeUtil.getTextSize(3)), preview.getTextSize(), 0.5f);
    }
}
