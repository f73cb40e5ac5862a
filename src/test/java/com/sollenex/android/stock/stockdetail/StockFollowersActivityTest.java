/*
 * Launches StockFollowersActivity with a StockQuote extra against stubbed API paths, then checks
 * the screen's text and the recorded request paths. The rule's answers cover three calls: the
 * active-follower list, the follower id page with its total count, and the user lookup that yields
 * names for ids. Each test waits until a name from those answers is on screen before it asserts,
 * because the data arrives asynchronously. Later tests replace one answer, send a local
 * follow-status broadcast, or click a row's follow button, and then inspect that row or the paths.
 */
package com.sollenex.android.stock.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollenex.android.R;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.community.model.User;
import com.sollenex.temp.stock.StockQuote;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A stock's followers: the active followers and the first page of all followers, looked up as users, under their titles;
 * a follow made elsewhere (its local broadcast) shows on the follower's row.
 */
@RunWith(RobolectricTestRunner.class)
public class StockFollowersActivityTest {

    /**
     * These defaults hold for every test: bob comes from the active list, id 6 from the id page
     * with count 42, and the lookup answer gives carol; a test may replace an answer before
     * launching.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule()
            .answer("/stocks/followers.json", "{\"list\":[{\"user\":{\"id\":5,\"screen_name\":\"bob\"}}]}")
            .answer("/stocks/followers/ids", "{\"followers\":[\"6\"],\"count\":42}")
            .answer("/fetchUsers", "[{\"id\":6,\"screen_name\":\"carol\"}]");

    @Test
    public void listsTheActiveAndAllFollowers() throws Exception {
        StockQuote quote = new StockQuote();
        quote.symbol = "SH600519";
        quote.name = "贵州茅台";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockFollowersActivity.class).putExtra("extra_stock", quote);
        StockFollowersActivity activity = Robolectric.buildActivity(StockFollowersActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        // Waits on carol, the name that only the user-lookup answer supplies, before any assertion
        // runs.
        ApiServerRule.await(() -> ApiServerRule.shows(root, "carol"));

        // The stock's symbol must be sent as a query parameter of the id request; the recorded
        // paths serve as the failure message.
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/stocks/followers/ids") && p.contains("symbol=SH600519")));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "活跃关注者") && ApiServerRule.shows(root, "bob"));
        // The header shows the id answer's count field, 42, not the number of ids returned, which
        // is one.
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "全部球友(42)") && ApiServerRule.shows(root, "carol"));
    }

    @Test
    public void listsTheActiveFollowersWhenNoOtherFollowerIsFound() throws Exception {
        // An empty id page with count 0 replaces the default, so only the active list has a name
        // to show, and the test waits on bob instead of carol.
        server.answer("/stocks/followers/ids", "{\"followers\":[],\"count\":0}");
        StockQuote quote = new StockQuote();
        quote.symbol = "SH600519";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockFollowersActivity.class).putExtra("extra_stock", quote);
        StockFollowersActivity activity = Robolectric.buildActivity(StockFollowersActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "bob"));

        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "活跃关注者") && ApiServerRule.shows(root, "bob"));
    }

    @Test
    public void aFollowMadeElsewhereShowsOnTheRow() throws Exception {
        StockQuote quote = new StockQuote();
        quote.symbol = "SH600519";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockFollowersActivity.class).putExtra("extra_stock", quote);
        StockFollowersActivity activity = Robolectric.buildActivity(StockFollowersActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "carol"));

        // A user with carol's id 6 and following set to true is sent in the follow-status
        // broadcast.
        User carol = new User();
        carol.setUserId(6);
        carol.setScreenName("carol");
        carol.setFollowing(true);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("intent_action_follow_status_update").putExtra("extra_user", carol));
        // Waits on both the name and the button state, because LocalBroadcastManager delivers a
        // broadcast after sendBroadcast returns, not during the call.
        ApiServerRule.await(() -> ApiServerRule.shows(root, "carol") && rowOf(root, "carol").findViewById(R.id.followed_btn).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, rowOf(root, "carol").findViewById(R.id.followed_btn).getVisibility());
    }

    @Test
    public void followingAFollowerNotYetFollowedAsksToFollow() throws Exception {
        // Every friendships path gets a success body, so create and destroy can be told apart by
        // the recorded path alone.
        server.answer("/friendships/", "{\"success\":true}");
        StockQuote quote = new StockQuote();
        quote.symbol = "SH600519";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockFollowersActivity.class).putExtra("extra_stock", quote);
        StockFollowersActivity activity = Robolectric.buildActivity(StockFollowersActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "carol"));

        // carol is not yet followed, so clicking her add button must send a create request and no
        // destroy request.
        rowOf(root, "carol").findViewById(R.id.add_attention).performClick();
        ApiServerRule.await(() -> server.paths.stream().anyMatch(p -> p.startsWith("/friendships/")));
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/friendships/create.json")));
        assertTrue(server.paths.toString(), server.paths.stream().noneMatch(p -> p.startsWith("/friendships/destroy.json")));
    }

    /** The list row that shows the text. */
    private static View rowOf(View root, String text) {
        // Uses the view found by id when it is a ListView; otherwise it uses the first ListView
        // found depth-first from the root.
        ListView list = root.findViewById(R.id.stock_followers_list_view) instanceof ListView
                ? root.findViewById(R.id.stock_followers_list_view) : findList(root);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Searching for "[carol]" rather than "carol" keeps a longer text that merely contains
            // the name from matching.
            if (ApiServerRule.texts(list.getChildAt(i)).contains("[" + text + "]")) {
                return list.getChildAt(i);
            }
        }
        // When no row matches, the list itself is returned, not null, so a later button lookup
        // searches the whole list.
        return list;
    }

    /**
     * Depth-first search over the view tree that returns null when no ListView exists.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }
}
