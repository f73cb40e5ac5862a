package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.gear.account.AccountPreferences;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.LoginResult2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "my" profile of a signed-in user asks for that user and shows the name and counts. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/user/show",
            "{\"id\":7,\"screen_name\":\"alice\",\"status_count\":12,\"followers_count\":3}");

    @Test
    public void asksForTheSignedInUserAndShowsTheName() throws Exception {
        AccountSession.getInstance().saveLogonResult(new Gson().fromJson(
                "{\"accessToken\":\"token-1\",\"expiresIn\":30,\"user\":{\"id\":7,\"anonymous\":false,\"screenName\":\"\"}}",
                LoginResult2.class));
        // the sign-in's own profile sync asks for the same user; the screen opens once it has the name,
        // so that answer can't land between the screen's request and its own
        ApiServerRule.await(() -> !AccountPreferences.getUserName().isEmpty());
        MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.screen_name);
        ApiServerRule.await(() -> "alice".contentEquals(name.getText()));

        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/user/show") && p.contains("id=7")));
        assertEquals("alice", name.getText().toString());
        assertEquals("12", ((TextView) activity.findViewById(R.id.status_count)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logon_user_info_row).getVisibility());
    }
}
