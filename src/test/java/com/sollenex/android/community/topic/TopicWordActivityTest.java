/*
 * Opens TopicWordActivity for a tag against an ApiServerRule. The rule answers the tag info, the
 * excellent statuses with an empty list, and the ordinary statuses with one status by ann. The
 * test waits until the counts are filled and ann is on screen. It then checks the counts line and
 * that the statuses request carried the tag as a query parameter.
 */
package com.sollenex.android.community.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.community.ApiServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A topic page asks for its tag's topic and statuses and shows the counts and the statuses' authors. */
@RunWith(RobolectricTestRunner.class)
public class TopicWordActivityTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule()
            .answer("/query/v1/search/tag/show", "{\"id\":5,\"tag\":\"光伏\",\"follower_count\":12,\"status_count\":30}")
            .answer("/statuses/hashtag/excellent_status", "{\"list\":[]}")
            .answer("/statuses/hashtag/status", "{\"list\":[{\"id\":1,\"text\":\"订单\",\"user\":{\"id\":2,\"screen_name\":\"ann\"}}]}");

    @Test
    public void showsTheTopicsCountsAndStatuses() throws Exception {
        // extra_tag names the topic; the same tag string appears in the tag answer.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicWordActivity.class).putExtra("extra_tag", "光伏");
        TopicWordActivity activity = Robolectric.buildActivity(TopicWordActivity.class, intent).setup().get();
        TextView count = activity.findViewById(R.id.hash_tag_status_count);
        // Waits for both the count text and the author name, which come from different requests.
        ApiServerRule.await(() -> count.getText().length() > 0 && ApiServerRule.shows(activity.getWindow().getDecorView(), "ann"));

        // follower_count 12 and status_count 30 are joined into one line, with two spaces on each
        // side of the bar.
        assertEquals("12 人关注  |  30 条讨论", count.getText().toString());
        // On failure, the message lists the requested paths and every text on screen.
        assertTrue(server.paths + ApiServerRule.texts(activity.getWindow().getDecorView()), ApiServerRule.shows(activity.getWindow().getDecorView(), "ann"));
        assertTrue(server.paths.toString(), server.paths.toString().contains("/statuses/hashtag/status.json?tag="));
    }
}
