/*
 * Sets the installed version name in Robolectric's package manager to 12.16, creates the build
 * info screen and reads that name back from its version text view.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.sollenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The build info page (from "about") shows the installed version. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoActivityTest {

    @Test
    public void showsTheInstalledVersion() {
        // The value is set before setup(), because the assertion reads the view right after
        // creation with no wait.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "12.16";
        AppInfoActivity activity = Robolectric.buildActivity(AppInfoActivity.class).setup().get();

        assertEquals("12.16", ((TextView) activity.findViewById(R.id.tv_app_version)).getText().toString());
    }
}
