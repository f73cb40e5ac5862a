/*
 * Drives the multidex wait screen and detects the close signal by scanning the broadcasts the
 * application has sent. One test checks that the load task sends the close signal and that the
 * screen ignores back presses. The other checks that no close signal is sent when the load extra
 * is false.
 */
package com.sollenex.android.base.multidex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sollenex.android.base.multidex.activity.DexLoadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The multidex wait screen runs the load task, which tells it to close; without the load extra it skips the load.
 * The clock is never advanced: the screen's exit ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class DexLoadActivityTest {

    /**
     * Robolectric keeps every broadcast the application sent, so once this returns true it stays
     * true for the rest of the test.
     */
    private static boolean closeSent() {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("INTENT_ACTION_CLOSE_MULTI_DEX_LOAD".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theLoadTaskTellsTheScreenToCloseAndBackIsIgnored() throws Exception {
        DexLoadActivity screen = Robolectric.buildActivity(DexLoadActivity.class).setup().get();
        // Waits up to 50 rounds of 20 ms, about one second, and idles the main looper so work the
        // task posts there can run.
        for (int i = 0; i < 50 && !closeSent(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(closeSent());

        // Even after the close broadcast the screen does not finish, so back press is ignored.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void withoutTheLoadExtraNoLoadRuns() throws Exception {
        Intent intent = new Intent().putExtra("EXTRA_TO_LOAD_DEX", false);
        Robolectric.buildActivity(DexLoadActivity.class, intent).setup();
        // A single fixed wait of 200 ms followed by one idle, after which the close broadcast must
        // still be absent.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertFalse(closeSent());
    }
}
