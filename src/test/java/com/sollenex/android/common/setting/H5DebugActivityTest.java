package com.sollenex.android.common.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.foundation.FoundationConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * The H5 debug screen opens a page only for a typed URL and a well-formed host IP.
 */
@RunWith(RobolectricTestRunner.class)
public class H5DebugActivityTest {

    @Test
    public void confirmNeedsAUrlAndRefusesAMalformedIp() {
        // The toast goes through FoundationConfig's context, which the start chain sets up.
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), null);
        H5DebugActivity activity = Robolectric.buildActivity(H5DebugActivity.class).setup().get();
        assertEquals("127.0.0.1", ((EditText) activity.findViewById(R.id.etIp)).getText().toString());
        // Confirm follows the URL field: it is disabled while the field is empty and enabled once
        // text is typed.
        assertFalse(activity.findViewById(R.id.btnConfirm).isEnabled());

        ((EditText) activity.findViewById(R.id.etUrl)).setText("https://example.com/page");
        assertTrue(activity.findViewById(R.id.btnConfirm).isEnabled());
        ((EditText) activity.findViewById(R.id.etIp)).setText("300.1.2");
        activity.findViewById(R.id.btnConfirm).performClick();
        // The main looper runs before the toast is read, so any posted work has finished.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals("IP格式错误！", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // A refused IP must leave the page unopened, so no activity may have been started.
        assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
