/*
 * Opens the consent screen with client id, scope, redirect URL and state in its intent.
 * ApiServerRule serves two answers: the page info with the client name and scope list, and the
 * authorize result with a redirect URL. The test waits for the name and checks that the page
 * request carried client_id and state. It then presses confirm, waits for the screen to finish and
 * reads the redirect from the started intent's data.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/** The consent page of a third-party client shows the client and its scopes; confirming authorizes and opens the redirect the server returns. */
@RunWith(RobolectricTestRunner.class)
public class OauthActivityTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule()
            .answer("/provider/oauth/oauth_page", "{\"client_name\":\"记账本\",\"client_scope\":[{\"scope_desc\":\"读取昵称\"}]}")
            .answer("/provider/oauth/authorize", "{\"redirect_url\":\"demo://back?code=9\"}");

    @Test
    public void showsTheClientAndOpensTheRedirectOnConfirm() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OauthActivity.class)
                .putExtra("extra_client_id", "c1").putExtra("extra_scope", "nick")
                .putExtra("extra_redirect_url", "demo://back").putExtra("extra_state", "s1");
        OauthActivity activity = Robolectric.buildActivity(OauthActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.client_name);
        // The page info arrives asynchronously; a non-empty name means it has been applied.
        ApiServerRule.await(() -> name.getText().length() > 0);

        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.contains("client_id=c1") && p.contains("state=s1")));
        assertEquals("记账本", name.getText().toString());
        // Each scope_desc is shown as a bullet, a space, the text, a trailing space and a newline;
        // one scope gives exactly this string.
        assertEquals("\u2022 读取昵称 \n", ((TextView) activity.findViewById(R.id.scope_text)).getText().toString());
        activity.findViewById(R.id.confirm_oauth).performClick();
        // The screen finishes after the authorize answer, so once it is finishing the redirect has
        // been started.
        ApiServerRule.await(activity::isFinishing);
        assertEquals("demo://back?code=9", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
