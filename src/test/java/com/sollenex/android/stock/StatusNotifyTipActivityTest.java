/*
 * Builds the tip activity through its full lifecycle with Robolectric and checks that one click on
 * the tip layout finishes it.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sollenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatusNotifyTipActivityTest {

    @Test
    public void aTapOnTheTipClosesIt() {
        StatusNotifyTipActivity activity = Robolectric.buildActivity(StatusNotifyTipActivity.class).setup().get();
        // A freshly set-up activity must not already be finishing, or the later assertion would
        // prove nothing.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.rl_tip).performClick();
        assertTrue(activity.isFinishing());
    }
}
