/*
 * Types a keyword, then runs the main looper in rounds until the topic tag shows, moving the pager
 * to the topic page partway through.
 */
package com.sollenex.android.common.search;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sollenex.android.community.ApiServerRule;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The topic page of the search screen asks for the topics of the typed keyword and lists them. */
@RunWith(RobolectricTestRunner.class)
public class TopicSearchTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule().origin("https://api.forum-app.example").answer("/query/v1/search/all",
            "{\"code\":200,\"data\":[{\"name\":\"话题\",\"list\":[{\"tag\":\"白酒涨价\",\"read_count\":\"1万\",\"status_count\":3}]}]}");

    @Test
    public void listsTheTopicsFound() throws Exception {
        USearchActivity activity = Robolectric.buildActivity(USearchActivity.class).setup().get();
        activity.mSearchInput.setText("白酒");
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 200 && !ApiServerRule.shows(root, "白酒涨价"); i++) {
            // At round 40, after one second of sleeps and two seconds of looper time, the pager
            // moves to position 2, the 话题 page.
            if (i == 40) {
                activity.mViewPager.setCurrentItem(2);
            }
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }

        // The topic page's request is told apart by tabId=5.
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/query/v1/search/all") && p.contains("tabId=5")));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "白酒涨价"));
    }
}
