/*
 * Checks that StockRollingView splits a rise value across a sign label and two rolling number
 * views, with the decimals updated after a delay, and that null turns it into dashes. For example,
 * -12.5 shows "-" and "12" at once, and shows "50" in the decimals once the main looper has run
 * 200 ms.
 */
package com.sollenex.android.community.home.hot.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.community.home.hot.view.rollingtext.RollingTextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StockRollingViewTest {

    @Test
    public void riseIsSplitIntoSignIntegerAndDecimalsAndNullShowsDashes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StockRollingView view = new StockRollingView(activity);
        // attached, so the decimals' delayed post runs
        activity.setContentView(view);
        TextView sign = view.findViewById(R.id.stock_rise_sign);
        RollingTextView integer = view.findViewById(R.id.stock_rise_integer);
        RollingTextView decimal = view.findViewById(R.id.stock_rise_decimal);

        // For a negative input, the sign takes the minus and the integer part shows the magnitude,
        // 12.
        view.setRise(-12.5);
        assertEquals("-", sign.getText().toString());
        assertEquals("12", integer.getText().toString());
        // the decimals follow 200 ms after the integer part
        assertEquals("00", decimal.getText().toString());
        // Advances the main looper clock by 200 ms so the delayed decimals post runs. The fraction
        // 0.5 shows as two digits, "50".
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("50", decimal.getText().toString());

        // null hides both number views rather than showing zeros.
        view.setRise(null);
        assertEquals("--", sign.getText().toString());
        assertEquals(View.GONE, integer.getVisibility());
        assertEquals(View.GONE, decimal.getVisibility());
    }
}
