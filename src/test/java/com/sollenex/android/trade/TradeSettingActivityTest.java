/*
 * Builds TradeSettingActivity through Robolectric after the app initializer has run. It reads the
 * open-state text inside the fingerprint setting row and expects the closed label, because no
 * trade account has fingerprint data saved.
 */
package com.sollenex.android.trade;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.R;
import com.sollenex.android.base.AppInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The trade settings show fingerprint unlock closed while no trade account has fingerprint data saved. */
@RunWith(RobolectricTestRunner.class)
public class TradeSettingActivityTest {

    @Test
    public void fingerprintUnlockShowsClosedWithoutSavedFingerprints() {
        // The test runs on the app's own Application, which is cast here so AppInitializer can set
        // it up before the activity is built.
        AppInitializer.init((SnowBallApplication) RuntimeEnvironment.getApplication());

        TradeSettingActivity activity = Robolectric.buildActivity(TradeSettingActivity.class).setup().get();

        // The state view is looked up inside the fingerprint row, so a view with the same id in
        // another row cannot match.
        TextView state = activity.findViewById(R.id.fingerprint_setting).findViewById(R.id.fingerprint_open_state);
        assertEquals("关闭", state.getText().toString());
    }
}
