package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.sollenex.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The status detail asks for the status its caller names and shows it with its author and counts. */
@RunWith(RobolectricTestRunner.class)
public class StatusDetailActivityTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/statuses/show",
            "{\"id\":7,\"title\":\"On rates\",\"text\":\"body\",\"retweet_count\":3,\"user\":{\"id\":5,\"screen_name\":\"bob\"}}")
            .answer("/statuses/v3/comments", "{\"comments\":[{\"id\":11,\"text\":\"agreed\",\"user\":{\"id\":6,\"screen_name\":\"carol\"}}],\"next_max_id\":-1}");

    @Test
    public void showsTheStatusItsCallerNames() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("extra_long_id", 7L);
        StatusDetailActivity activity = Robolectric.buildActivity(StatusDetailActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.action_user_name);
        ApiServerRule.await(() -> "bob".contentEquals(name.getText()));

        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/statuses/show") && p.contains("id=7")));
        assertEquals("bob", name.getText().toString());
        assertEquals("On rates", ((TextView) activity.findViewById(R.id.action_title)).getText().toString());
        assertEquals(activity.getString(R.string.status_detail_transpond_count, 3),
                ((TextView) activity.findViewById(R.id.toolbar_tv_transpond_count)).getText().toString());
    }

    @Test
    public void listsTheStatusComments() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("extra_long_id", 7L);
        StatusDetailActivity activity = Robolectric.buildActivity(StatusDetailActivity.class, intent).setup().get();
        android.view.View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "carol"));

        assertTrue(server.paths.toString(), server.paths.toString().contains("/statuses/v3/comments.json?"));
        assertTrue(server.paths + ApiServerRule.texts(root), ApiServerRule.shows(root, "carol"));
    }
}
