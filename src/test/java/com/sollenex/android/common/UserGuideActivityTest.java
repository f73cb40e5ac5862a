/*
 * Walks UserGuideActivity through its two steps against the rule's answers. The topic grid loads,
 * one topic is tapped and sent, the suggested follows load after a delay, and completing posts the
 * follows. Because that load waits on the main looper's clock, the test advances the clock in
 * small steps and sleeps between them so replies from background threads can arrive.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.sollenex.android.R;
import com.sollenex.android.community.ApiServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The older user guide: the topics ticked on the first step are sent, then the suggested follows
 * step lists what the server suggests, all ticked; completing follows the ticked users.
 */
@RunWith(RobolectricTestRunner.class)
public class UserGuideActivityTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule()
            .answer("/interest/topics", "{\"list\":[{\"id\":3,\"name\":\"白酒\"},{\"id\":7,\"name\":\"科技\"}]}")
            .answer("/interest/subjects/submit", "{\"success\":true}")
            .answer("/recommend/follows", "{\"users\":[{\"id\":21,\"screen_name\":\"ann\"}]}")
            .answer("/friendships", "{\"success\":true}");

    @Test
    public void sendsTheTickedTopicsThenFollowsTheSuggestedUsers() throws Exception {
        UserGuideActivity activity = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "科技"));
        GridView topics = root.findViewById(R.id.gird_subject);
        // Clicks position 1, the second topic (科技, id 7), with no item view passed.
        topics.performItemClick(null, 1, 1);
        root.findViewById(R.id.tv_next).performClick();

        // The suggested follows load 300 ms (the main looper's clock) after the topics are sent.
        for (int i = 0; i < 500 && !ApiServerRule.shows(root, "ann"); i++) {
            Thread.sleep(10);
            // Each pass moves the looper clock 20 ms, so the 300 ms delay is covered after about
            // 15 passes. The sleep gives network threads time to answer, and the loop stops after
            // 500 passes.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // Awaiting the submit path first keeps the assertion below from racing the list of
        // recorded paths.
        ApiServerRule.await(() -> server.paths.stream().anyMatch(p -> p.startsWith("/interest/subjects/submit")));
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/interest/subjects/submit")));
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/recommend/follows")));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "ann"));

        root.findViewById(R.id.tv_complete).performClick();
        ApiServerRule.await(() -> server.paths.stream().anyMatch(p -> p.startsWith("/friendships")));
        // After completing, ll_back is gone from the screen.
        assertEquals(View.GONE, root.findViewById(R.id.ll_back).getVisibility());
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/friendships")));
    }
}
