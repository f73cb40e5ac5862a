/*
 * Opens the status page against a local API rule, either from a status id or from a status passed
 * whole. The helper open builds the activity, finds the fragment and clears the guide launched on
 * first start, so later intent checks see only what the test triggers. Tests then call the
 * fragment's actions directly and wait until its status or comment adapter changes before checking
 * the recorded requests and the activity result.
 */
package com.sollenex.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.model.Comment;
import com.sollenex.android.model.Status;
import com.sollenex.android.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The older status page: loads the status and its comments from the API, and its favorite and
 * comment actions ask at the right paths.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusDetailActivityTest {
    /**
     * The status the page loads by id; reply_count 1 matches the single comment answered below.
     */
    private static final String STATUS = "{\"id\":5,\"text\":\"今天开盘\",\"created_at\":\"1700000000000\","
            + "\"reply_count\":1,\"retweet_count\":2,\"user\":{\"id\":7,\"screen_name\":\"老王\"}}";

    /**
     * Each test gets a fresh server; the comment deletion path carries the comment id 31.
     */
    @Rule
    public OlderApiServer server = new OlderApiServer()
            .answer("/statuses/show", STATUS)
            .answer("/statuses/v3/comments", "{\"count\":1,\"comments\":[{\"id\":31,\"text\":\"同意\","
                    + "\"created_at\":\"1700000000000\",\"user\":{\"id\":8,\"screen_name\":\"小李\"}}]}")
            .answer("/favorites/create", STATUS)
            .answer("/favorites/destroy", STATUS)
            .answer("/comments/destroy/31", "{\"id\":31,\"text\":\"同意\"}");

    /**
     * Builds the page from the given intent and returns its fragment, found under the tag
     * "fragment".
     */
    private StatusDetailActivity.StatusDetailFragment open(Intent intent) throws Exception {
        StatusDetailActivity activity = Robolectric.buildActivity(StatusDetailActivity.class, intent).setup().get();
        StatusDetailActivity.StatusDetailFragment fragment = (StatusDetailActivity.StatusDetailFragment)
                activity.getSupportFragmentManager().findFragmentByTag("fragment");
        assertNotNull(fragment);
        // the first start also opens the guide
        Shadows.shadowOf(activity).clearNextStartedActivities();
        return fragment;
    }

    @Test
    public void showsTheStatusOfTheIdWithItsComments() throws Exception {
        StatusDetailActivity.StatusDetailFragment fragment = open(new Intent().putExtra(StatusDetailActivity.EXTRA_STATUS_ID, 5L));
        // Comments load separately from the status, so the wait is on the comments adapter.
        OlderApiServer.idleUntil(() -> fragment.commentsListAdapter != null && fragment.commentsListAdapter.getCount() == 1);

        // The status is requested by id in the query.
        assertTrue(server.find("GET", "/statuses/show").startsWith("GET /statuses/show?id=5"));
        assertTrue(server.find("GET", "/statuses/v3/comments").contains("id=5"));
        // The author's name comes from the loaded status.
        assertEquals("老王", ((TextView) fragment.getView().findViewById(R.id.tv_screen_name)).getText().toString());
        assertEquals("同意", ((Comment) fragment.commentsListAdapter.getItem(0)).getText());
    }

    /**
     * Builds a status in memory with id 5 and an author; the favorited flag decides which favorite
     * call the page makes.
     */
    private static Status status(boolean favorited) {
        User user = new User();
        user.setUserId(7);
        user.setScreenName("老王");
        Status status = new Status();
        status.setStatusId(5);
        status.setText("今天开盘");
        status.setCreatedAt(new java.util.Date());
        status.setUser(user);
        status.setFavorited(favorited);
        return status;
    }

    @Test
    public void aFavoritedStatusIsTakenOutOfTheFavorites() throws Exception {
        StatusDetailActivity.StatusDetailFragment fragment = open(new Intent()
                .putExtra(StatusDetailActivity.EXTRA_STATUS_PARCEL, status(true)));
        // The action picks create or destroy from the current flag; the wait ends when the flag
        // flips.
        fragment.addOrDestroyFavorite();
        OlderApiServer.idleUntil(() -> !fragment.mStatus.isFavorited());

        assertNotNull(server.find("POST", "/favorites/destroy"));
        // Only the destroy path may be asked.
        assertEquals(null, server.find("POST", "/favorites/create"));
        // This result code tells the caller the status left the favorites.
        assertEquals(StatusDetailActivity.RESPONSE_UNFAVOURITE_CODE, Shadows.shadowOf(fragment.getActivity()).getResultCode());
    }

    @Test
    public void anUnfavoritedStatusIsAddedToTheFavorites() throws Exception {
        StatusDetailActivity.StatusDetailFragment fragment = open(new Intent()
                .putExtra(StatusDetailActivity.EXTRA_STATUS_PARCEL, status(false)));
        fragment.addOrDestroyFavorite();
        OlderApiServer.idleUntil(() -> fragment.mStatus.isFavorited());

        // The create body names status id 5.
        assertTrue(server.find("POST", "/favorites/create").contains("\"id\":5"));
        // Adding a favorite leaves the result cancelled.
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(fragment.getActivity()).getResultCode());
    }

    @Test
    public void aRetweetOfARetweetKeepsTheRetweetersWords() throws Exception {
        // A retweet whose own words are "说得对", wrapping another status.
        Status retweet = status(false);
        retweet.setText("说得对");
        retweet.setRetweetedStatus(status(false));
        StatusDetailActivity.StatusDetailFragment fragment = open(new Intent()
                .putExtra(StatusDetailActivity.EXTRA_STATUS_PARCEL, retweet));
        fragment.repost();
        Intent writer = Shadows.shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(WriteStatusActivity.class.getName(), writer.getComponent().getClassName());
        // Type 2 opens the writer as a repost.
        assertEquals(2, writer.getIntExtra("extra_write_type", 0));
        // The retweet text ends with a link to the retweeter followed by their words.
        assertTrue(writer.getStringExtra("extra_retweet_text").endsWith("@老王</a>:说得对"));

        // A status without a retweeted status sends no retweet text.
        fragment.mStatus = status(false);
        fragment.repost();
        assertEquals(null, Shadows.shadowOf(fragment.getActivity()).getNextStartedActivity().getStringExtra("extra_retweet_text"));
    }

    @Test
    public void aConfirmedCommentDeletionDeletesItAndDropsItFromTheList() throws Exception {
        StatusDetailActivity.StatusDetailFragment fragment = open(new Intent().putExtra(StatusDetailActivity.EXTRA_STATUS_ID, 5L));
        OlderApiServer.idleUntil(() -> fragment.commentsListAdapter != null && fragment.commentsListAdapter.getCount() == 1);

        // Deleting asks for confirmation; the positive button sends the request and removes the
        // row.
        fragment.deleteComment((Comment) fragment.commentsListAdapter.getItem(0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        OlderApiServer.idleUntil(() -> fragment.commentsListAdapter.getCount() == 0);

        // The comment is deleted by its id in the path.
        assertNotNull(server.find("POST", "/comments/destroy/31"));
    }
}
