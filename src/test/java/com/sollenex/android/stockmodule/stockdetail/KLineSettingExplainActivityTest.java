/*
 * Launches KLineSettingExplainActivity with the indicator extra set to "qk" and checks the action
 * bar title it chooses from it.
 */
package com.sollenex.android.stockmodule.stockdetail;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.sollenex.android.stockmodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The K-line settings' gap explanation: the indicator the caller names picks the title and text. */
@RunWith(RobolectricTestRunner.class)
public class KLineSettingExplainActivityTest {

    @Test
    public void theGapIndicatorExplainsTheKindsOfGaps() {
        // The activity picks what to explain from this string extra. Only the title is asserted,
        // not the explanation text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KLineSettingExplainActivity.class)
                .putExtra("extra_kline_indicator_type", "qk");
        KLineSettingExplainActivity activity = Robolectric.buildActivity(KLineSettingExplainActivity.class, intent).setup().get();

        assertEquals("K线缺口", ((TextView) activity.findViewById(R.id.algorithm_about_action_bar_title)).getText().toString());
    }
}
