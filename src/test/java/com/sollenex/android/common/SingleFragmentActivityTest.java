/*
 * Checks SingleFragmentActivity, which hosts the fragment class named in its intent. Built for
 * UserGuideHintFragment, the fragment's start button closes the screen. Built from an empty
 * intent, the activity is already finishing after setup.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sollenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SingleFragmentActivityTest {

    @Test
    public void showsTheFragmentThatTheIntentNamesAndItsButtonClosesTheScreen() {
        Intent intent = SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
                UserGuideHintFragment.class);
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();

        activity.findViewById(R.id.tv_start).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAFragmentTheScreenCloses() {
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class, new Intent()).setup().get();
        // The intent names no fragment class, so setup alone leaves the activity finishing.
        assertTrue(activity.isFinishing());
    }
}
