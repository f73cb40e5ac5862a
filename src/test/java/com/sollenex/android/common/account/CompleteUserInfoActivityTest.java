/*
 * Starts the profile-completion screen against the ApiServerRule stub, types a nickname and waits
 * for the stub's "used" answer to show up in the hint before checking the request path and the
 * next-step button.
 */
package com.sollenex.android.common.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.community.ApiServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Completing the profile checks each typed nickname with the server; a name in use blocks the next step. */
@RunWith(RobolectricTestRunner.class)
public class CompleteUserInfoActivityTest {

    /**
     * The canned answer marks "bob" as used, and the test types that same name so the reply fits
     * the input.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/account/check_nickname",
            "{\"used\":true,\"nickname\":\"bob\"}");

    @Test
    public void aNicknameInUseBlocksTheNextStep() throws Exception {
        CompleteUserInfoActivity activity = Robolectric.buildActivity(CompleteUserInfoActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText("bob");
        TextView hint = activity.findViewById(R.id.tv_hint);
        // Typing alone starts the check, and the reply arrives asynchronously, so the test polls
        // until the hint equals the in-use message.
        ApiServerRule.await(() -> activity.getString(R.string.nick_name_exist).contentEquals(hint.getText()));

        // The nickname travels in the query string, so it is part of the recorded path; the path
        // list is the failure message.
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.contains("nickname=bob")));
        assertEquals(activity.getString(R.string.nick_name_exist), hint.getText().toString());
        assertFalse(activity.findViewById(R.id.next_step).isEnabled());
    }
}
