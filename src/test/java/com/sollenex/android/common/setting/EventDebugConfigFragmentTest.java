/*
 * Hosts EventDebugConfigFragment in SingleFragmentActivity and reads the switch, port and id
 * fields right after setup, with nothing stored before. Each Robolectric test gets a fresh
 * application, which is why these values are the defaults.
 */
package com.sollenex.android.common.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.CheckBox;
import android.widget.EditText;

import com.sollenex.android.R;
import com.sollenex.android.common.SingleFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The event-report debug page (from the settings' developer entries) shows the stored switch, port and id, with their defaults. */
@RunWith(RobolectricTestRunner.class)
public class EventDebugConfigFragmentTest {

    @Test
    public void showsTheDefaults() {
        // The null last argument gives the fragment no arguments, so every field shows its
        // default.
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), EventDebugConfigFragment.class, null)).setup().get();

        assertFalse(((CheckBox) activity.findViewById(R.id.frag_event_debug_config_switch)).isChecked());
        // The port defaults to 3000 and the id to empty text.
        assertEquals("3000", ((EditText) activity.findViewById(R.id.server_port)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.server_id)).getText().toString());
    }
}
