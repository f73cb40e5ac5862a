/*
 * Checks that RecentReadActivity requests its first page from the rule's local server and renders
 * the returned status's title, author and description. The single answer ends with next_max_id -1.
 * The test waits until the title is on screen before it reads the request paths the rule recorded.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sollenex.android.community.ApiServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older recent-reads screen lists the statuses the user read, first page of 10; the last page hides "more". */
@RunWith(RobolectricTestRunner.class)
public class RecentReadActivityTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/statuses/recent_read",
            "{\"list\":[{\"id\":1,\"title\":\"白酒季报\",\"description\":\"营收增长\",\"retweet_count\":2,"
                    + "\"reply_count\":5,\"user\":{\"id\":2,\"screen_name\":\"ann\"}}],\"next_max_id\":-1}");

    @Test
    public void listsTheStatusesRead() throws Exception {
        RecentReadActivity activity = Robolectric.buildActivity(RecentReadActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "白酒季报"));

        // The page size travels as count in the query of the .json endpoint.
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/statuses/recent_read.json?")
                && p.contains("count=10")));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "ann"));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "营收增长"));
        // Exactly one request is made, so the last-page answer sets off no further load.
        assertEquals(1, server.paths.stream().filter(p -> p.startsWith("/statuses/recent_read")).count());
    }
}
