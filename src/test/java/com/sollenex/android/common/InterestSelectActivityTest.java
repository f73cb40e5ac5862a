package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sollenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older interest picker: choosing "new to stocks" opens the interest screen in that mode and closes. */
@RunWith(RobolectricTestRunner.class)
public class InterestSelectActivityTest {

    @Test
    public void theNewcomerChoiceOpensTheInterestScreen() {
        InterestSelectActivity activity = Robolectric.buildActivity(InterestSelectActivity.class).setup().get();
        // the bound click handler (ButterKnife's debounce is static, so a click in an earlier test can swallow a performClick)
        activity.clickFresh(activity.findViewById(R.id.iv_fresh));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterestedActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("user", false));
        assertTrue(activity.isFinishing());
    }
}
