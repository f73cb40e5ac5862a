/*
 * Types a keyword into USearchActivity and checks its tab strip and three of its result pages
 * against one canned answer holding a stock, a user and a cube group. The tab test runs the main
 * looper only once, for 50 ms, since it checks only the titles. The page test moves the pager and
 * waits for each page's row.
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

/** The stock, user and cube pages of the search screen each ask for their tab's results of the keyword and list them. */
@RunWith(RobolectricTestRunner.class)
public class SearchTabsTest {

    /**
     * Only the plain search path is answered, so each tab's request gets this same body whatever
     * its tabId, and each page shows the row of its own group.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule().origin("https://api.forum-app.example").answer("/query/v1/search/all",
            "{\"code\":200,\"data\":[{\"name\":\"股票\",\"list\":[{\"symbol\":\"SH600519\",\"name\":\"贵州茅台\",\"code\":\"600519\"}]},"
                    + "{\"name\":\"用户\",\"list\":[{\"id\":5,\"screen_name\":\"酒仙\"}]},"
                    + "{\"name\":\"组合\",\"list\":[{\"id\":9,\"symbol\":\"ZH000001\",\"name\":\"白酒组合\",\"market\":\"cn\",\"owner\":{\"id\":6,\"screen_name\":\"组合主\"}}]}]}");

    @Test
    public void theTabStripNamesEachTab() {
        USearchActivity activity = Robolectric.buildActivity(USearchActivity.class).setup().get();
        activity.mSearchInput.setText("白酒");
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        View root = activity.getWindow().getDecorView();
        for (String title : new String[]{"综合", "股票", "话题", "用户", "组合", "直播"}) {
            assertTrue(title + " " + ApiServerRule.texts(root), ApiServerRule.shows(root, title));
        }
    }

    @Test
    public void eachTabListsItsResults() throws Exception {
        USearchActivity activity = Robolectric.buildActivity(USearchActivity.class).setup().get();
        activity.mSearchInput.setText("白酒");
        View root = activity.getWindow().getDecorView();
        // Pager positions 1, 3 and 4 are the 股票, 用户 and 组合 pages in the title order above. Each
        // position is paired by index with the row that page must show.
        int[] pages = {1, 3, 4};
        String[] shown = {"贵州茅台", "酒仙", "白酒组合"};
        for (int k = 0; k < pages.length; k++) {
            activity.mViewPager.setCurrentItem(pages[k]);
            String text = shown[k];
            // Runs up to 100 rounds per page, each a 20 ms sleep and 50 ms of looper time. The
            // assertion after the loop fails if the row never came.
            for (int i = 0; i < 100 && !ApiServerRule.shows(root, text); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            assertTrue(text + " " + ApiServerRule.texts(root), ApiServerRule.shows(root, text));
        }
        // Those three pages ask with tabId 2, 3 and 4. Only that each was requested is checked,
        // not in which order.
        for (String tabId : new String[]{"tabId=2", "tabId=3", "tabId=4"}) {
            assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/query/v1/search/all") && p.contains(tabId)));
        }
    }
}
