/*
 * Drives SearchNameCardActivity against the rule's local search endpoint. Typing into the search
 * box sends a query, and the test waits for the result to render in the RecyclerView. It then taps
 * the first row and reads the result the activity set.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.R;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.community.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat's name card picker searches users by the typed name, lists them, and hands the tapped one back. */
@RunWith(RobolectricTestRunner.class)
public class SearchNameCardActivityTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/users/search",
            "{\"users\":[{\"id\":5,\"screen_name\":\"bob\"}]}");

    @Test
    public void listsTheUsersFoundAndReturnsTheTappedOne() throws Exception {
        SearchNameCardActivity activity = Robolectric.buildActivity(SearchNameCardActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_text)).setText("bo");
        RecyclerView list = activity.findViewById(R.id.search_name_card_list);
        // Waiting on the list's text rather than on the request covers both the network reply and
        // the adapter update.
        ApiServerRule.await(() -> ApiServerRule.shows(list, "bob"));

        // The typed text is sent as the q parameter, so "bo" must appear as q=bo.
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/users/search") && p.contains("q=bo")));
        assertTrue(ApiServerRule.texts(list), ApiServerRule.shows(list, "bob"));
        // Position 0 is the row of the only user in the answer, the one with id 5.
        View row = list.getLayoutManager().findViewByPosition(0);
        row.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The tapped user comes back as a User parcelable under extra_name_card and carries the id
        // 5 from the answer.
        assertEquals(5, ((User) shadowOf(activity).getResultIntent().getParcelableExtra("extra_name_card")).getUserId());
    }
}
