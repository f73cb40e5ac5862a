/*
 * Stores a notice as JSON in the app's preferences and checks both what AdClickReporter reports
 * for it and how GeneralNoticeActivity reacts. With notice 7 stored for the trade page, the screen
 * opened for id 7 stays until its close button is pressed. With notice 8 stored instead, the
 * screen opened for id 7 finishes at once.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sollenex.android.R;
import com.sollenex.android.base.AdClickReporter;
import com.sollenex.android.base.legacy.SnowballPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeneralNoticeActivityTest {

    /**
     * Passes the id under extra_notice_id and runs the screen through create, start and resume.
     */
    private static GeneralNoticeActivity open(long noticeId) {
        return Robolectric.buildActivity(GeneralNoticeActivity.class,
                new Intent().putExtra("extra_notice_id", noticeId)).setup().get();
    }

    @Test
    public void theStoredNoticeIsDueOnItsPageAndItsScreenClosesOnTheCloseButton() {
        SnowballPrefs.setGeneralNoticeJson(RuntimeEnvironment.getApplication(),
                "{\"id\":7,\"page\":\"trade\",\"url\":\"https://stocks.example/notice/7\"}");

        assertTrue(AdClickReporter.getInstance().hasNotice("trade"));
        assertFalse(AdClickReporter.getInstance().hasNotice("index"));
        // The id comes from the id field of the stored JSON.
        assertEquals(7L, AdClickReporter.getInstance().getNoticeId());

        GeneralNoticeActivity activity = open(7L);
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.ib_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNoticeNoLongerStoredClosesAtOnce() {
        // Notice 8 is stored for the index page, so no trade notice is due.
        SnowballPrefs.setGeneralNoticeJson(RuntimeEnvironment.getApplication(), "{\"id\":8,\"page\":\"index\"}");

        assertFalse(AdClickReporter.getInstance().hasNotice("trade"));
        // The stored id 8 differs from the requested 7, so the screen is already finishing when
        // setup returns.
        assertTrue(open(7L).isFinishing());
    }
}
