/*
 * Checks that the splash screen starts MainActivity and finishes itself once setup is complete.
 */
package com.sollenex.android.common.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sollenex.android.common.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash page hands over to the app's launcher screen and closes. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void opensTheLauncherAndCloses() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The class name of the next started intent has to match MainActivity exactly.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
