/*
 * Runs PermissionDialogActivity with extra_show_open false. With neither permission granted, both
 * permission rows must be visible. The cancel button must finish the screen with
 * RESULT_FIRST_USER.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sollenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PermissionDialogActivityTest {

    @Test
    public void listsTheMissingPermissionsAndCancelEndsWithTheCancelResult() {
        PermissionDialogActivity activity = Robolectric.buildActivity(PermissionDialogActivity.class,
                new Intent().putExtra("extra_show_open", false)).setup().get();
        // neither permission is granted yet: both rows are listed
        assertEquals(View.VISIBLE, activity.findViewById(R.id.phone_permission).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.storage_permission).getVisibility());

        activity.findViewById(R.id.image_cancel).performClick();
        assertTrue(activity.isFinishing());
        // Cancel sets RESULT_FIRST_USER, which is distinct from both RESULT_OK and
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_FIRST_USER, Shadows.shadowOf(activity).getResultCode());
    }
}
