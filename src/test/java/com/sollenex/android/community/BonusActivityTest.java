/*
 * Opens the bonus screen for status 7 and a user with id 5, against answers for that user and a
 * bonus state of GOT with got_amount 1234. It checks that the bonus-state path was requested and
 * that 抢得12.34元 is shown, which means 1234 is shown as 12.34.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.sollenex.android.community.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A status's bonus, opened with its status and author, asks for the bonus state and shows what the user got (cents as yuan). */
@RunWith(RobolectricTestRunner.class)
public class BonusActivityTest {

    /**
     * Only these two prefixes are answered. The user/show body carries the same id, 5, that the
     * intent's user has.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule()
            .answer("/user/show", "{\"id\":5,\"screen_name\":\"bob\"}")
            .answer("/statuses/bonus/state", "{\"bonus\":{\"state\":\"GOT\",\"got_amount\":1234}}");

    @Test
    public void showsTheAmountGot() throws Exception {
        User user = new User();
        user.setUserId(5);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BonusActivity.class)
                .putExtra("extra_status_id", 7L).putExtra("extra_user", user);
        BonusActivity activity = Robolectric.buildActivity(BonusActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "抢得12.34元"));

        // Asserting on the path separates a request that was never made from one whose answer was
        // shown wrongly.
        assertTrue(server.paths.toString(), server.paths.toString().contains("/statuses/bonus/state"));
        // The message joins the requested paths with the shown texts for the failure report.
        assertTrue(server.paths + ApiServerRule.texts(root), ApiServerRule.shows(root, "抢得12.34元"));
    }
}
