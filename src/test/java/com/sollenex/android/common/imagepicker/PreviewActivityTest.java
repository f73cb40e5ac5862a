/*
 * Tests the preview of picked images. A helper starts the screen with three paths in extra_images.
 * One test turns the pager and reads the count from the action bar's custom title view. The other
 * presses the send menu item and checks the result and the finish.
 */
package com.sollenex.android.common.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sollenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    private PreviewActivity open() {
        // Three paths give the 3 in the counters below.
        ArrayList<String> images = new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg"));
        return Robolectric.buildActivity(PreviewActivity.class,
                new Intent().putStringArrayListExtra("extra_images", images)).setup().get();
    }

    /** The title shows in the action bar's title view. */
    private static String title(PreviewActivity activity) {
        return ((TextView) activity.getSupportActionBar().getCustomView()).getText().toString();
    }

    @Test
    public void thePagerShowsThePickedImagesAndTheTitleCountsThePage() {
        PreviewActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("1/3", title(activity));

        pager.setCurrentItem(2);
        // The main looper is idled before the title is read, so any main-thread work queued by the
        // page change has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/3", title(activity));
    }

    @Test
    public void sendClosesWithOk() {
        PreviewActivity activity = open();
        // clickMenuItem takes a menu item id; 1 is the id this test presses as send.
        shadowOf(activity).clickMenuItem(1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
