/*
 * Checks that turning on the stranger-message switch sends an update to the server and that, once
 * the server agrees, the choice is kept in preferences and the switch stays on. ApiServerRule
 * provides the server and its answer.
 */
package com.sollenex.android.common.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sollenex.android.R;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.community.ApiServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Turning on "reject strangers' messages" saves the setting on the server and keeps it once the server agrees. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPrivacyActivityTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/user/settings/update", "{\"success\":true}");

    @Test
    public void theSwitchIsSavedOnceTheServerAgrees() throws Exception {
        SettingsPrivacyActivity activity = Robolectric.buildActivity(SettingsPrivacyActivity.class).setup().get();
        String key = activity.getString(R.string.key_reject_stranger_msg);
        // The stored value starts out false, so the switch starts unchecked.
        assertFalse(activity.receivingInfo.isChecked());

        activity.receivingInfo.setChecked(true);
        // Waits until the preference turns true, which happens only after the server's reply has
        // been handled.
        ApiServerRule.await(() -> SnowballPrefs.getEditor().getBoolean(key, false));

        // startsWith is used because the recorded path may carry a query string. The message lists
        // every path the server saw.
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/user/settings/update")));
        assertTrue(SnowballPrefs.getEditor().getBoolean(key, false));
        assertTrue(activity.receivingInfo.isChecked());
    }
}
