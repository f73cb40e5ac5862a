/*
 * Checks that AppPrefs writes strings into the SharedPreferences it is handed and reads them back:
 * the last write wins, and a missing key gives null.
 */
package com.zalnolia.tools.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppPrefsTest {

    @Test
    public void aStringWrittenIsReadBackAndSurvivesInTheBackingPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        AppPrefs prefs = new AppPrefs();
        prefs.preferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);

        prefs.putString("user", "zhang");
        prefs.putString("user", "li");

        assertEquals("li", prefs.getString("user"));
        // A fresh lookup of the same preferences file shows that the write reached the backing
        // preferences, and is not only held inside AppPrefs.
        assertEquals("li", context.getSharedPreferences("app", Context.MODE_PRIVATE).getString("user", null));
        assertNull(prefs.getString("missing"));
    }
}
