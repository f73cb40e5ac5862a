/*
 * Starts the interest guide with a remote-config JSON in the extra_mpaas_config extra and searches
 * the window's view tree for the configured text. It then clicks skip and checks the started
 * activity, the finish and the stored skip flag.
 */
package com.sollenex.android.common.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.community.ApiServerRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The interest guide shows its start step with the texts of the remote config; skipping it records the skip and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class GuideInterestedActivityTest {

    @Test
    public void showsTheConfiguredStartAndSkipsToTheMainScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideInterestedActivity.class)
                .putExtra("extra_mpaas_config", "{\"startTile\":\"先选一只股票\"}");
        // The config travels as a JSON string extra, with its key "startTile" spelled exactly as
        // written here.
        GuideInterestedActivity activity = Robolectric.buildActivity(GuideInterestedActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();

        // ApiServerRule.texts(root) serves only as the failure message when the configured text is
        // not found in the tree.
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "先选一只股票"));
        activity.findViewById(R.id.tv_skip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The flag is read with a default of false, so only a stored true passes.
        assertTrue(SnowballPrefs.getEditor().getBoolean("extra_guide_skip", false));
    }
}
