/*
 * Hosts PublicTimelineFragmentV2 in SingleFragmentActivity by naming the fragment class in an
 * intent extra. Each test writes the tab list, the search hints or the quick-add flag into
 * preferences before open, so the fragment finds them when it starts. open builds the activity,
 * idles the main looper and returns the window's root view, whose texts the tests read through
 * ApiServerRule. The cases cover the stored tabs and the first tab's request, a stored list in the
 * wrong order, which hint the search box prefers, and closing the add stocks bar.
 */
package com.sollenex.android.publictimeline.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.community.ApiServerRule;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The public timeline's tabbed host, hosted as SingleFragmentActivity hosts any fragment: its tabs
 * are the stored categories (or the built-in ones when the stored list is not usable), the first
 * tab's page asks for its category, and the header shows the search hint and the add stocks bar.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicTimelineFragmentV2Test {

    /**
     * Four tabs with 快讯 (category 6) second; this order is accepted, and the first category, 200,
     * is the one the first page asks for.
     */
    private static final String CATEGORIES = "[{\"category\":200,\"column\":\"推荐\"},{\"category\":6,\"column\":\"快讯\"},"
            + "{\"category\":105,\"column\":\"沪深\"},{\"category\":102,\"column\":\"港股\"}]";

    /**
     * Every tab's page gets this one item, whose text 券商板块走强 comes from original_status.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/v4/statuses/public_timeline_by_category",
            "{\"next_id\":12,\"list\":[{\"id\":11,\"category\":0,\"data\":\"{}\",\"original_status\":"
                    + "{\"id\":102,\"description\":\"券商板块走强\",\"user\":{\"id\":6,\"screen_name\":\"bob\"}}}]}");

    private View open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class);
        // The extra carries the fragment's class, and SingleFragmentActivity builds the fragment
        // it hosts from that class.
        intent.putExtra(SingleFragmentActivity.EXTRA_FRAGMENT, PublicTimelineFragmentV2.class);
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        return activity.getWindow().getDecorView();
    }

    @Test
    public void showsTheStoredCategoriesAndTheFirstOnesPage() throws Exception {
        PreferenceHelper.setPublicTimelineConfigV95(CATEGORIES);
        View root = open();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "券商板块走强"));

        String texts = ApiServerRule.texts(root);
        // Each stored column name is found in the collected texts in brackets, one per tab.
        assertTrue(texts, texts.contains("[推荐]") && texts.contains("[快讯]") && texts.contains("[沪深]") && texts.contains("[港股]"));
        assertTrue(server.paths.toString(), server.paths.toString().contains("category=200"));
        assertTrue(texts, ApiServerRule.shows(root, "券商板块走强"));
    }

    @Test
    public void aStoredListWithoutTheLiveTabSecondFallsBackToTheBuiltInTabs() throws Exception {
        // The same four categories with 快讯 and 沪深 swapped, so 快讯 is no longer second; the fragment
        // then shows built-in tabs such as 头条, 直播 and 房产 and no 快讯 tab.
        PreferenceHelper.setPublicTimelineConfigV95("[{\"category\":200,\"column\":\"推荐\"},{\"category\":105,\"column\":\"沪深\"},"
                + "{\"category\":6,\"column\":\"快讯\"},{\"category\":102,\"column\":\"港股\"}]");
        // There is no await here: the tabs are read right after open, without waiting for a page
        // to load.
        View root = open();

        String texts = ApiServerRule.texts(root);
        assertTrue(texts, texts.contains("[头条]") && texts.contains("[直播]") && texts.contains("[房产]"));
        assertFalse(texts, texts.contains("[快讯]"));
    }

    @Test
    public void theSearchBoxShowsTheSearchPromotionsTitleBeforeTodaysHots() throws Exception {
        PreferenceHelper.setPublicTimelineConfigV95(CATEGORIES);
        // With only today's hots stored, the search box shows that entry's title.
        SnowballPrefs.setSearchTodayHots(RuntimeEnvironment.getApplication(), "[{\"title\":\"今日热点\"}]");
        TextView search = open().findViewById(R.id.tv_search);
        assertEquals("今日热点", search.getText().toString());

        // Once ad_search_banner_json also holds a title, a newly opened screen shows that title,
        // so the banner takes precedence over today's hots.
        SnowballPrefs.setString(RuntimeEnvironment.getApplication(), "ad_search_banner_json", "{\"title\":\"开户福利\"}");
        search = open().findViewById(R.id.tv_search);
        assertEquals("开户福利", search.getText().toString());
    }

    @Test
    public void closingTheAddStocksBarHidesItForGoodAndTellsTheServer() throws Exception {
        PreferenceHelper.setPublicTimelineConfigV95(CATEGORIES);
        // The quick-add flag must be true before open for the bar to start out visible.
        PreferenceHelper.setShowQuickAdd(true);
        View root = open();
        View bar = root.findViewById(R.id.layout_quick_add);
        assertEquals(View.VISIBLE, bar.getVisibility());

        root.findViewById(R.id.iv_close).performClick();
        // The close request is sent off the main thread, so the test waits until the server has
        // recorded /guide/close.json before checking the bar.
        ApiServerRule.await(() -> server.paths.toString().contains("/guide/close.json"));

        assertEquals(View.GONE, bar.getVisibility());
        // Reading the flag with a default of true still gives false, so closing wrote the stored
        // flag and did not only hide this view.
        assertFalse(PreferenceHelper.getShowQuickAdd(true));
        assertTrue(server.paths.toString(), server.paths.toString().contains("/guide/close.json"));
    }
}
