/*
 * Two tests on the hashtag picker, run against answers for recent topics, hot events and tag
 * search. The first waits for the hot topic, then checks the recent-topics heading, the recent tag
 * and the hot tag's count shown as 12帖子. The second types "chip" and waits for the search result's
 * 7帖子. It then checks that the query carried q=chip and that the default container holds two rows.
 * The first row names chip with 创建新话题, since no result is named exactly chip.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The hashtag picker: the topics taken part in lately and the hot ones; typed text lists the matches. */
@RunWith(RobolectricTestRunner.class)
public class HashTagSearchActivityTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule()
            .answer("/statuses/hashtag/recently", "{\"list\":[{\"tag\":\"#lately#\",\"status_count\":4}],\"page\":1,\"maxPage\":1}")
            .answer("/hot_event/list", "{\"list\":[{\"tag\":\"#hot one#\",\"status_count\":12}]}")
            .answer("/statuses/tags/search", "{\"list\":[{\"name\":\"chips\",\"count\":7}]}");

    @Test
    public void showsRecentAndHotTopics() throws Exception {
        HashTagSearchActivity activity = Robolectric.buildActivity(HashTagSearchActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The wait targets the hot list; the recent topics are then checked with no wait of their
        // own.
        ApiServerRule.await(() -> ApiServerRule.shows(root, "#hot one#"));

        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "最近参与的话题"));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "#lately#"));
        // 12 is the hot tag's status_count, shown with the suffix 帖子.
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "12帖子"));
    }

    /** A keyword no result names exactly comes first as a topic to create, before the matches. */
    @Test
    public void offersToCreateAKeywordNoTopicNames() throws Exception {
        HashTagSearchActivity activity = Robolectric.buildActivity(HashTagSearchActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "#hot one#"));
        ((EditText) activity.findViewById(R.id.search_input_text)).setText("chip");
        // 7 is the search result's count, and seeing it means the match row is laid out.
        ApiServerRule.await(() -> ApiServerRule.shows(root, "7帖子"));

        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/statuses/tags/search") && p.contains("q=chip")));
        LinearLayout list = activity.findViewById(R.id.default_container);
        // Two rows: the create row for "chip" and the single match, "chips".
        assertEquals(2, list.getChildCount());
        assertEquals("chip", ((TextView) list.getChildAt(0).findViewById(R.id.hash_tag_item_name)).getText().toString());
        assertEquals("创建新话题", ((TextView) list.getChildAt(0).findViewById(R.id.hash_tag_item_number)).getText().toString());
    }
}
