/*
 * Checks that a tap on the start-up notice opens the notice's URL in WebViewActivity and finishes
 * the notice screen. The notice content is passed in as a PromotionCommand extra.
 */
package com.sollenex.android.common.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sollenex.android.R;
import com.sollenex.android.common.model.PromotionCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tap on the start-up notice opens its link in the web view and closes the notice. */
@RunWith(RobolectricTestRunner.class)
public class StartupNoticeActivityTest {

    @Test
    public void aTapOpensTheLinkAndCloses() {
        // The command carries a link URL and a picture URL, and only the link is expected to be
        // passed on when the notice is tapped.
        PromotionCommand command = new PromotionCommand();
        command.setUrl("https://other.example/spring");
        command.setPicurl("https://image.example/notice.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartupNoticeActivity.class)
                .putExtra(StartupNoticeActivity.EXTRA_PROMOTION, command);
        StartupNoticeActivity activity = Robolectric.buildActivity(StartupNoticeActivity.class, intent).setup().get();

        // The click goes to the notice's whole layout, not to a separate button.
        activity.findViewById(R.id.rl_general_notice).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.sollenex.android.common.WebViewActivity", opened.getComponent().getClassName());
        // The link travels in the extra_url_path extra, unchanged.
        assertEquals("https://other.example/spring", opened.getStringExtra("extra_url_path"));
        assertTrue(activity.isFinishing());
    }
}
