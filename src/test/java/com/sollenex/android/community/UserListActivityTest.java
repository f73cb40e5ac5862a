/*
 * Starts UserListActivity with list type 2 and user 11 against a canned followers answer, then
 * checks which names are shown. The second test answers with an anonymous count, waits for its
 * line, refreshes, and counts that line's occurrences in every visible text.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;

import com.sollenex.android.community.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A user's followers list shows the users the server sends, one row each. */
@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {

    /**
     * Two followers, so the first test can check both rows.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/friendships/followers.json",
            "{\"followers\":[{\"id\":7,\"screen_name\":\"新股民\"},{\"id\":12,\"screen_name\":\"短线小李\"}]}");

    @Test
    public void theFollowersListShowsTwoUsers() throws Exception {
        User user = new User();
        user.setUserId(11);
        View root = Robolectric.buildActivity(UserListActivity.class, new Intent()
                .putExtra("extra_list_type", 2).putExtra("extra_user", user)).setup().get().getWindow().getDecorView();

        // Waits for the second follower; the assertion then checks both.
        ApiServerRule.await(() -> ApiServerRule.shows(root, "短线小李"));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "新股民") && ApiServerRule.shows(root, "短线小李"));
    }

    @Test
    public void aRefreshKeepsOneAnonymousFollowersLine() throws Exception {
        // Replaces the answer with one follower and an anonymous_count of 3, for the initial load
        // and the refresh alike.
        server.answer("/friendships/followers.json", "{\"followers\":[{\"id\":7,\"screen_name\":\"新股民\"}],\"anonymous_count\":3}");
        User user = new User();
        user.setUserId(11);
        UserListActivity activity = Robolectric.buildActivity(UserListActivity.class, new Intent()
                .putExtra("extra_list_type", 2).putExtra("extra_user", user)).setup().get();
        View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "匿名粉丝"));

        SmartRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        refresh.autoRefresh();
        // Done once a second request has been recorded and the layout has stopped refreshing, so
        // the refreshed list is in place.
        ApiServerRule.await(() -> server.paths.size() >= 2 && !refresh.isRefreshing());

        // split with limit -1 keeps trailing empty pieces, so pieces minus one is the count: text
        // ending in the label splits into 2 pieces, giving 1, whereas the default limit would drop
        // the empty tail and give 0.
        int lines = ApiServerRule.texts(root).split("匿名粉丝", -1).length - 1;
        assertEquals(ApiServerRule.texts(root), 1, lines);
    }
}
