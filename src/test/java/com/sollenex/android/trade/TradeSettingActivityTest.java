package com.sollenex.android.trade;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.sollenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The trade settings show fingerprint unlock closed while no trade account has fingerprint data saved. */
@RunWith(RobolectricTestRunner.class)
public class TradeSettingActivityTest {

    @Test
    public void fingerprintUnlockShowsClosedWithoutSavedFingerprints() {
        TradeSettingActivity activity = Robolectric.buildActivity(TradeSettingActivity.class).setup().get();

        TextView state = activity.findViewById(R.id.fingerprint_setting).findViewById(R.id.fingerprint_open_state);
        assertEquals("关闭", state.getText().toString());
    }
}
