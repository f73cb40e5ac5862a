/*
 * Builds TopicDetailActivity with no extras, waits until the answered hashtag appears, then checks
 * that the list request named category 1 and that the tag is shown.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The two topic tabs: the first ("all", group 1) lists the topics of its group. */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {

    /**
     * One topic in the list; the test looks for "chips" rather than the raw "#chips#".
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule()
            .answer("/statuses/hashtag/list_by_category", "{\"list\":[{\"id\":3,\"tag\":\"#chips#\",\"status_count\":9}]}");

    @Test
    public void firstTabListsItsGroupsTopics() throws Exception {
        TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "chips"));

        // The first tab's request must carry category_id=1, the group named for it in the class
        // comment.
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/statuses/hashtag/list_by_category") && p.contains("category_id=1")));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "chips"));
    }
}
