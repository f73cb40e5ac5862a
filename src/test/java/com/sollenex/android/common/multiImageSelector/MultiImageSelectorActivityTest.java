/*
 * Starts the image selector with two preselected paths, a maximum of 9 and select_count_mode 1. It
 * then reads the done button's label and the result of pressing it.
 */
package com.sollenex.android.common.multiImageSelector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The picker opens with the pictures already chosen ticked, and "done" hands them back. */
@RunWith(RobolectricTestRunner.class)
public class MultiImageSelectorActivityTest {

    @Test
    public void returnsThePicturesTicked() {
        // AppEngine is initialised and the storage read permission granted before the activity is
        // built, so its permission check passes.
        AppEngine.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ArrayList<String> chosen = new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiImageSelectorActivity.class)
                .putExtra("max_select_count", 9)
                .putExtra("select_count_mode", 1)
                .putStringArrayListExtra("default_selected_list", chosen);
        Activity activity = Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();

        TextView done = activity.findViewById(R.id.mis_grid_done);
        // The label counts ticked pictures over the maximum: 2 preselected of 9 gives "完成(2/9)".
        assertEquals("完成(2/9)", done.getText().toString());
        done.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Nothing is ticked in the grid, so the result list is the preselected list as passed in.
        assertEquals(chosen, shadowOf(activity).getResultIntent().getStringArrayListExtra("select_result"));
    }
}
