package com.sollenex.android.community;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The comments the user wrote: the screen asks for the first page of them and lists each with its author. */
@RunWith(RobolectricTestRunner.class)
public class CommentsPostedByMeActivityTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule()
            .answer("/comments/mine", "{\"comments\":[{\"id\":31,\"text\":\"my reply\",\"user\":{\"id\":6,\"screen_name\":\"carol\"}}],\"next_id\":-1}");

    @Test
    public void listsTheUsersComments() throws Exception {
        CommentsPostedByMeActivity activity = Robolectric.buildActivity(CommentsPostedByMeActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "my reply"));

        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/comments/mine") && p.contains("count=20")));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "my reply"));
    }
}
