package com.sollenex.android.message;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.message.client.MessageService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A chat opened by a user id it has no profile for asks for the user and shows the name in its title. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/user/show",
            "{\"id\":3105,\"screen_name\":\"carol\"}");

    @Test
    public void titlesAChatWithTheUserItAskedFor() throws Exception {
        // Robolectric binds no service by itself: hand the chat the message service's own binder
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MessageService.class), service.onBind(new Intent()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("extra_talk_id", 3105L);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "carol"));

        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/user/show") && p.contains("3105")));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "carol"));
    }
}
