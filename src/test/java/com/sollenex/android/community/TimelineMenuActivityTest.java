/*
 * Signs a user in by storing a parsed login result in the AccountSession singleton, then starts
 * the menu with source "htl", clicks the topic item and inspects the intent the shadow recorded.
 * The session is saved before the activity is built, so the menu sees a signed-in user from its
 * start.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.LoginResult2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The posting menu of the public timeline: a signed-in user's "topic" item opens the post editor in topic mode. */
@RunWith(RobolectricTestRunner.class)
public class TimelineMenuActivityTest {

    @Test
    public void topicItemOpensTheEditorForATopicPost() {
        // Gson fills LoginResult2 from the JSON: a token, a 30 expiry and a user with id 7 who is
        // not anonymous.
        AccountSession.getInstance().saveLogonResult(new Gson().fromJson(
                "{\"accessToken\":\"token-1\",\"expiresIn\":30,\"user\":{\"id\":7,\"anonymous\":false,\"screenName\":\"\"}}",
                LoginResult2.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimelineMenuActivity.class).putExtra("extra_source", "htl");
        TimelineMenuActivity activity = Robolectric.buildActivity(TimelineMenuActivity.class, intent).setup().get();

        activity.findViewById(R.id.tv_topic).performClick();

        // The click starts the editor synchronously, so the intent can be read at once without
        // waiting; getNextStartedActivity also removes it from the queue.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostStatusActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("extra_post_topic", false));
        // "htl" (the home timeline) asks the editor to report the post back
        assertTrue(started.getBooleanExtra("extra_notify_post_success", false));
        // The source passed in as "extra_source" comes back out as "extra_from".
        assertEquals("htl", started.getStringExtra("extra_from"));
        // The menu finishes itself once it has launched the editor.
        assertTrue(activity.isFinishing());
    }
}
