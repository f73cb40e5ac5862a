package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.community.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A profile opened for a user fetches the user by id and shows the name, description and counts the server sends, and
 * the user's statuses below.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/user/show",
            "{\"id\":5,\"screen_name\":\"bob\",\"description\":\"value investor\",\"stocks_count\":7,\"cube_count\":2}")
            .answer("/v4/statuses/user_timeline", "{\"page\":1,\"max_page\":1,\"statuses\":[{\"id\":41,\"title\":\"On banks\","
                    + "\"description\":\"dividends hold up\",\"user\":{\"id\":5,\"screen_name\":\"bob\"}}]}");

    @Test
    public void showsTheUserTheServerSends() throws Exception {
        User user = new User();
        user.setUserId(5);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("extra_user", user);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.user_name);
        ApiServerRule.await(() -> "bob".contentEquals(name.getText()));

        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/user/show") && p.contains("id=5")));
        assertEquals("bob", name.getText().toString());
        assertEquals("7", ((TextView) activity.findViewById(R.id.stock_count)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.cube_count)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as the start command draws it
    public void showsTheUsersStatusesUnderTheHeader() throws Exception {
        User user = new User();
        user.setUserId(5);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("extra_user", user);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "dividends hold up"));

        // the first tab's page asks for the user's statuses and the pager gives it room to list them
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/v4/statuses/user_timeline") && p.contains("user_id=5")));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "dividends hold up"));
    }
}
