/*
 * Drives several list screens and the comment writer against a local API rule that answers fixed
 * JSON per path and records each request. Each test builds its screen with Robolectric and waits
 * with OlderApiServer.idleUntil until the adapter or view has filled from the background load. It
 * then checks both the query the screen sent and what it shows. One status JSON is reused across
 * paths, so a list with one row shows the parser accepted it.
 */
package com.sollenex.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sollenex.android.R;
import com.sollenex.android.model.Comment;
import com.sollenex.android.model.Status;
import com.sollenex.android.model.User;
import com.sollenex.android.view.adapter.BaseGroupAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The older lists of statuses and people (favorites, hot statuses, search, followers, the hot
 * page) load from their API paths, and the writer sends a comment and hands it back.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderStatusListsTest {
    /**
     * Shared status answer with id 5; the hot-page test expects its count text to be built from 2
     * and 4, the retweet and reply counts here.
     */
    private static final String STATUS = "{\"id\":5,\"text\":\"今天开盘\",\"title\":\"开盘\",\"created_at\":\"1700000000000\","
            + "\"reply_count\":4,\"retweet_count\":2,\"user\":{\"id\":7,\"screen_name\":\"老王\"}}";

    /**
     * The rule gives each test a fresh server with these answers; the followers answer holds two
     * users, so that list must reach two rows, and the hot data splits into sections keyed "1",
     * "2" and "3".
     */
    @Rule
    public OlderApiServer server = new OlderApiServer()
            .answer("/favorites.json", "{\"statuses\":[" + STATUS + "]}")
            .answer("/statuses/topic_today.json", "{\"statuses\":[" + STATUS + "]}")
            .answer("/statuses/search", "{\"list\":[" + STATUS + "]}")
            .answer("/friendships/followers.json", "{\"followers\":[{\"id\":8,\"screen_name\":\"小李\"},{\"id\":9,\"screen_name\":\"小张\"}]}")
            .answer("/statuses/reply", "{\"id\":31,\"text\":\"同意\",\"user\":{\"id\":1,\"screen_name\":\"我\"}}")
            .answer("/hot/data.json", "{\"1\":{\"result\":[" + STATUS + "]},\"2\":{\"result\":[{\"id\":8,\"screen_name\":\"小李\"}]},"
                    + "\"3\":{\"result\":{\"ranks\":[]}}}");

    /**
     * Returns -1 for a missing adapter, so a wait condition stays false instead of throwing before
     * the screen has set its adapter.
     */
    private static int count(BaseGroupAdapter<?> adapter) {
        return adapter == null ? -1 : adapter.getCount();
    }

    @Test
    public void theFavoritesListTheUsersFavoriteStatuses() throws Exception {
        MyFavoritesActivity activity = Robolectric.buildActivity(MyFavoritesActivity.class).setup().get();
        // Loading is asynchronous, so the check waits for exactly the one row the answer holds.
        OlderApiServer.idleUntil(() -> count(activity.mSWListView.getAdapter()) == 1);
        // The first load asks for the first page.
        assertTrue(server.find("GET", "/favorites.json").contains("page=1"));
        assertEquals("今天开盘", ((Status) activity.mSWListView.getAdapter().getItem(0)).getText());
    }

    @Test
    public void theHotStatusesOpenOnTodaysTopics() throws Exception {
        HotStatusActivity activity = Robolectric.buildActivity(HotStatusActivity.class).setup().get();
        // The first tab's list view may not exist until its fragment view is created, hence the
        // null check in the wait.
        HotStatusActivity.StatusesFragment first = (HotStatusActivity.StatusesFragment) activity.tabFragments[0];
        OlderApiServer.idleUntil(() -> first.mSWListView != null && count(first.mSWListView.getAdapter()) == 1);
        assertTrue(server.find("GET", "/statuses/topic_today.json").contains("page=1"));
    }

    @Test
    public void theSearchListsTheStatusesOfTheKeyword() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, new Intent()
                .putExtra(SearchActivity.SEARCH_TYPE, SearchActivity.SEARCH_TOPIC)
                .putExtra(SearchActivity.SEARCH_KEYWORD, "茅台")).setup().get();
        // Waits for the request to arrive first, then for the adapter to fill from its answer.
        OlderApiServer.idleUntil(() -> server.find("GET", "/statuses/search") != null);
        OlderApiServer.idleUntil(() -> count(activity.mSBListView.getAdapter()) == 1);
        // The keyword is sent percent-encoded as UTF-8.
        assertTrue(server.find("GET", "/statuses/search").contains("q=%E8%8C%85%E5%8F%B0"));
    }

    @Test
    public void theFollowersListShowsTheUsersFollowers() throws Exception {
        UserListActivity activity = Robolectric.buildActivity(UserListActivity.class, new Intent()
                .putExtra(UserListActivity.EXTRA_LIST_TYPE, UserListActivity.USER_LIST_FOLLOWERS)
                .putExtra(UserListActivity.EXTRA_SCREENNAME, "老王")).setup().get();
        OlderApiServer.idleUntil(() -> count(activity.mSBListView.getAdapter()) == 2);
        String request = server.find("GET", "/friendships/followers.json");
        // The screen name is sent as the uid parameter; the request text is the failure message.
        assertTrue(request, request.contains("uid=%E8%80%81%E7%8E%8B") && request.contains("pageNo=1"));
        // Row 1 is the second follower, so the answer's order is kept.
        assertEquals("小张", ((User) activity.mSBListView.getAdapter().getItem(1)).getScreenName());
    }

    @Test
    public void aCommentIsSentOnTheStatusAndHandedBack() throws Exception {
        // Write type 1 with status id 5 makes the writer reply to status 5, which the later POST
        // to /statuses/reply confirms.
        WriteStatusActivity activity = Robolectric.buildActivity(WriteStatusActivity.class, new Intent()
                .putExtra("extra_write_type", 1).putExtra("extra_status_id", 5L)).setup().get();
        ((TextView) activity.findViewById(R.id.write_status_text)).setText("同意");
        activity.findViewById(R.id.write_status_send).performClick();
        // Sending is asynchronous; the activity finishing marks that the answer came back.
        OlderApiServer.idleUntil(activity::isFinishing);

        String request = server.find("POST", "/statuses/reply");
        // The body is JSON naming the status id and the typed comment.
        assertTrue(request, request.contains("\"id\":5") && request.contains("\"comment\":\"同意\""));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        // The result intent carries the comment parsed from the answer, so its id is the answer's
        // 31.
        Comment comment = Shadows.shadowOf(activity).getResultIntent().getParcelableExtra(StatusDetailActivity.EXTRA_NEW_COMMENT);
        assertEquals(31, comment.getCommentId());
    }

    @Test
    public void theHotPageShowsTheHotStatus() throws Exception {
        org.robolectric.android.controller.ActivityController<SherlockFragmentActivity> controller =
                Robolectric.buildActivity(SherlockFragmentActivity.class);
        // The theme is set on the not-yet-created activity so it is in place when setup creates
        // the action bar.
        controller.get().setTheme(R.style.ActionBarWhiteTheme);
        SherlockFragmentActivity host = controller.setup().get();
        HotFragment fragment = new HotFragment();
        // commitNow attaches the fragment at once, so getView is usable below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        OlderApiServer.idleUntil(() -> server.find("GET", "/hot/data.json") != null);
        TextView counts = (TextView) fragment.getView().findViewById(R.id.report_count);
        // The count text stays empty until the hot data has been applied.
        OlderApiServer.idleUntil(() -> counts.getText().length() > 0);
        assertEquals(host.getString(R.string.state_count_format, 2, 4), counts.getText().toString());
        assertNotNull(fragment.getView().findViewById(R.id.title));
    }
}
