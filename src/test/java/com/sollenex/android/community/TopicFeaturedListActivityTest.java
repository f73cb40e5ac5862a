/*
 * Builds TopicFeaturedListActivity with both list paths answered and waits for the special page's
 * title. Only then does it check the special list request's paging parameters and that the hot
 * topic and the special page's description are shown.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The featured topics: the hot topics on top, then the first page of special topic pages. */
@RunWith(RobolectricTestRunner.class)
public class TopicFeaturedListActivityTest {

    // the special list's page comes under "list" (CommunityHttpApi.fetchSpecialTopicList)
    @Rule
    public final ApiServerRule server = new ApiServerRule()
            .answer("/hot_event/list", "{\"list\":[{\"id\":3,\"tag\":\"#chips#\",\"status_count\":9}]}")
            .answer("/statuses/special/v2/list", "{\"list\":{\"list\":[{\"topic_id\":8,\"topic_title\":\"Rates turn\",\"topic_description\":\"what the cut means\"}],\"page\":1,\"maxPage\":1}}");

    @Test
    public void showsHotTopicsThenSpecialPages() throws Exception {
        TopicFeaturedListActivity activity = Robolectric.buildActivity(TopicFeaturedListActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Waiting on the special page's title, which is checked last, means both lists are taken
        // as loaded before any assertion runs.
        ApiServerRule.await(() -> ApiServerRule.shows(root, "Rates turn"));

        // The first page is requested as page=1 with a page size of 10.
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/statuses/special/v2/list") && p.contains("page=1") && p.contains("size=10")));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "chips"));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "what the cut means"));
    }
}
