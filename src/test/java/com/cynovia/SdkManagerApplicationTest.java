/*
 * Checks that SdkManagerApplication.getApplicationName returns the application class named in a
 * package's manifest, or android.app.Application when the package is unknown. shellOf builds a
 * subclass whose package manager and package name come from the Robolectric app and the given
 * name, so the lookup runs without the shell's own setup.
 */
package com.cynovia;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerApplicationTest {

    private static SdkManagerApplication shellOf(final String packageName) {
        final Context app = RuntimeEnvironment.getApplication();
        // the shell's own context is set up by its native loader; here it reads through the app's
        return new SdkManagerApplication() {
            @Override
            public PackageManager getPackageManager() {
                return app.getPackageManager();
            }

            @Override
            public String getPackageName() {
                return packageName;
            }
        };
    }

    @Test
    public void theShellNamesTheApplicationTheManifestGivesIt() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // With the test app's own package, the manifest's declared application class comes back.
        assertEquals("com.sollenex.android.SnowBallApplication", shellOf(pkg).getApplicationName());
    }

    @Test
    public void anUnknownPackageFallsBackToThePlainApplication() {
        // A package the package manager does not know gives the plain Application class instead of
        // an error.
        assertEquals("android.app.Application", shellOf("no.such.pkg").getApplicationName());
    }
}
