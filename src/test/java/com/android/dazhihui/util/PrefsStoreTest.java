/*
 * Round-trips a value through PrefsStore on the Robolectric app context. loadPref gives null for a
 * missing key while getStringValue gives "" for the same key. clearPrefs removes the saved value.
 */
package com.android.dazhihui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrefsStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aSavedPrefIsLoadedBack() {
        // savePref reports whether the write went through, and it is true here.
        assertTrue(PrefsStore.savePref(context, "account", "10086"));

        assertEquals("10086", PrefsStore.loadPref(context, "account"));
        assertEquals("10086", PrefsStore.getStringValue(context, "account"));
    }

    @Test
    public void afterClearingAMissingValueLoadsAsNullAndReadsAsEmpty() {
        PrefsStore.savePref(context, "account", "10086");

        PrefsStore.clearPrefs(context);

        // The same missing key reads as null through loadPref but as "" through getStringValue.
        assertNull(PrefsStore.loadPref(context, "account"));
        assertEquals("", PrefsStore.getStringValue(context, "account"));
    }
}
