/*
 * Builds SaveImagesActivity with a single ImageUrl extra and checks which of its two buttons
 * finishes the activity.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sollenex.android.R;
import com.sollenex.android.common.imagebrowse.inner.ui.SaveImagesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveImagesActivityTest {

    @Test
    public void theSaveSheetStaysOpenUntilCancelled() {
        SaveImagesActivity activity = Robolectric.buildActivity(SaveImagesActivity.class,
                new Intent().putExtra("ImageUrl", "https://images.example/1.jpg")).setup().get();
        // without the storage permission a save asks for it and the sheet stays
        activity.findViewById(R.id.save_images).performClick();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.cancel_images).performClick();
        // Cancel finishes the activity straight away, with no looper step in between.
        assertTrue(activity.isFinishing());
    }
}
