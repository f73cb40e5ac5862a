/*
 * Opens the screen of the user's own comments against a server that answers /comments/mine with
 * comment 31 on status 900 and a next_id of -1. It checks that a request for that path with
 * count=20 was made and that "my reply" is shown. Clicking list position 1 must then start
 * StatusDetailActivity with extra_long_id 900, the commented status's id.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The comments the user wrote: the screen asks for the first page of them, lists them, and a tap opens the commented status. */
@RunWith(RobolectricTestRunner.class)
public class CommentsPostedByMeActivityTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule()
            .answer("/comments/mine", "{\"comments\":[{\"id\":31,\"text\":\"my reply\",\"status\":{\"id\":900,\"text\":\"rates\",\"user\":{\"id\":2,\"screen_name\":\"dan\"}},\"user\":{\"id\":6,\"screen_name\":\"carol\"}}],\"next_id\":-1}");

    @Test
    public void listsTheUsersCommentsAndOpensTheirStatus() throws Exception {
        CommentsPostedByMeActivity activity = Robolectric.buildActivity(CommentsPostedByMeActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "my reply"));

        // Both the path prefix and the page size in the query must match, so a request without
        // count=20 fails here.
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/comments/mine") && p.contains("count=20")));
        // The failure message lists the texts the screen actually shows.
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "my reply"));

        // list positions are one ahead of the comments (the pull header)
        ListView list = ((SNBPullToRefreshListView) activity.findViewById(R.id.sw_list)).getRefreshableView();
        // This calls the list's item click listener as a tap would, with a null view and an id of
        // 0.
        list.performItemClick(null, 1, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StatusDetailActivity.class.getName(), started.getComponent().getClassName());
        // The default of 0 is returned when the extra is absent, so a missing id fails against
        // 900.
        assertEquals(900L, started.getLongExtra("extra_long_id", 0));
    }
}
