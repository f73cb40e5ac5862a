/*
 * Opens the image browser the way callers do, through the ImageBrowse builder on a host activity.
 * The test takes the intent the builder started and launches ImageBrowseActivity with it, then
 * checks the pager and its page counter.
 */
package com.sollenex.android.common.imagebrowse;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sollenex.android.R;
import com.sollenex.android.common.imagebrowse.inner.ui.ImageBrowseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The image browser opens on the picture that was tapped, one page per picture, and counts pages
 * from one.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageBrowseActivityTest {

    @Test
    public void opensOnTheTappedPictureAndCountsPages() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The current URL differs from the second list entry only after its "!", yet the pager
        // must open on index 1, so the match treats them as the same picture.
        ImageBrowse.Companion.fromActivity(host).builder()
                .setUrl("https://images.example/a.jpg,https://images.example/b.jpg!thumb.jpg,https://images.example/c.jpg")
                .setCurrentUrl("https://images.example/b.jpg!custom.jpg")
                .start();
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(ImageBrowseActivity.class.getName(), intent.getComponent().getClassName());

        ImageBrowseActivity activity = Robolectric.buildActivity(ImageBrowseActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The counter is index plus one over the count: index 1 of 3 shows "2/3".
        assertEquals("2/3", ((TextView) activity.findViewById(R.id.image_number)).getText().toString());

        // The counter follows the page change without any looper idle.
        pager.setCurrentItem(2);
        assertEquals("3/3", ((TextView) activity.findViewById(R.id.image_number)).getText().toString());
    }
}
