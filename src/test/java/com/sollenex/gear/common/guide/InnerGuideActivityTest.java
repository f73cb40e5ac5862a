/*
 * Checks the guide chain of InnerGuideActivity: each instance shows the head of its guideLayoutIDs
 * list. A tap on the content's first child starts a new instance with the rest of the list, until
 * only one layout is left and a tap starts nothing.
 */
package com.sollenex.gear.common.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sollenex.temp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InnerGuideActivityTest {

    @Test
    public void eachTapShowsTheNextGuideUntilNoneIsLeft() {
        Intent intent = new Intent().putIntegerArrayListExtra("guideLayoutIDs",
                new ArrayList<>(Arrays.asList(R.layout.common_root_layout, R.layout.common_activity_snowball_webview)));
        InnerGuideActivity first = Robolectric.buildActivity(InnerGuideActivity.class, intent).setup().get();

        ((android.view.ViewGroup) first.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // The started intent carries the list minus its first entry: two layouts go in and one
        // comes out.
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(Arrays.asList(R.layout.common_activity_snowball_webview),
                next.getIntegerArrayListExtra("guideLayoutIDs"));

        InnerGuideActivity last = Robolectric.buildActivity(InnerGuideActivity.class, next).setup().get();
        ((android.view.ViewGroup) last.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // With a single layout left, the tap starts no further activity.
        assertNull(shadowOf(last).getNextStartedActivity());
    }
}
