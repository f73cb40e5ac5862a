/*
 * Builds a StatusCardContent and checks that statusTitle comes before statusText among the
 * children of their shared parent.
 */
package com.sollenex.android.community.timeline.view.status;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.sollenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatusCardContentTest {

    @Test
    public void titleStandsAboveTheBodyText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.SNB_Theme); // the community screens' theme
        StatusCardContent content = new StatusCardContent(activity);
        // The container is found as the parent of statusText; the title is expected in that same
        // container at a lower child index.
        ViewGroup words = (ViewGroup) content.findViewById(R.id.statusText).getParent();
        assertTrue(words.indexOfChild(content.findViewById(R.id.statusTitle))
                < words.indexOfChild(content.findViewById(R.id.statusText)));
    }
}
