/*
 * Builds UserStatusSearchActivity from an intent carrying a User with id 5 and types a keyword
 * into its search widget's input. It waits through ApiServerRule.await for the canned status to
 * show. The request check then ties the user's id and the keyword to the query.
 */
package com.sollenex.android.common.search;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.community.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search in a user's statuses (opened from the profile with the user) asks for the typed keyword among that user's statuses and lists them. */
@RunWith(RobolectricTestRunner.class)
public class UserStatusSearchActivityTest {

    /**
     * The answer holds one status, 白酒的周期, which is the row the list must show.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/statuses/search",
            "{\"maxPage\":1,\"list\":[{\"id\":31,\"title\":\"白酒的周期\",\"text\":\"正文\",\"user\":{\"id\":5,\"screen_name\":\"bob\"}}]}");

    @Test
    public void listsTheUsersStatusesHoldingTheKeyword() throws Exception {
        User user = new User();
        // The id set here is what the request must carry as uid=5.
        user.setUserId(5);
        user.setScreenName("bob");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserStatusSearchActivity.class).putExtra("extra_user", user);
        UserStatusSearchActivity activity = Robolectric.buildActivity(UserStatusSearchActivity.class, intent).setup().get();
        EditText input = ((SNBSearchView) activity.findViewById(R.id.search_view)).getInputView();
        input.setText("白酒");
        ApiServerRule.await(() -> ApiServerRule.shows(activity.findViewById(R.id.user_status_search_listview), "白酒的周期"));

        // uid comes from the User extra, and q holds the typed keyword in URL-encoded form.
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/statuses/search") && p.contains("uid=5") && p.contains("q=%E7%99%BD%E9%85%92")));
        assertTrue(ApiServerRule.texts(activity.findViewById(R.id.user_status_search_listview)),
                ApiServerRule.shows(activity.findViewById(R.id.user_status_search_listview), "白酒的周期"));
    }
}
