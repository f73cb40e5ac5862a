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

/**
 * A keyword typed in the search screen (signed out) asks for the composite results at CommunityHttpApi.searchAll's
 * URL (https://api.forum-app.example/query/v1/search/all, no ".json") and lists the statuses found.
 */
@RunWith(RobolectricTestRunner.class)
public class CompositeSearchTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule().origin("https://api.forum-app.example").answer("/query/v1/search/all",
            "{\"code\":200,\"data\":[{\"name\":\"讨论\",\"list\":[{\"id\":11,\"title\":\"茅台的护城河\",\"description\":\"品牌与产能\","
                    + "\"user\":{\"id\":5,\"screen_name\":\"bob\"}}]}]}");

    @Test
    public void listsTheStatusesFound() throws Exception {
        USearchActivity activity = Robolectric.buildActivity(USearchActivity.class).setup().get();
        activity.mSearchInput.setText("茅台");
        View root = activity.getWindow().getDecorView();
        // the search starts 400 ms after the last key, once the result pages are laid out
        for (int i = 0; i < 200 && !ApiServerRule.shows(root, "品牌与产能"); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }

        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/query/v1/search/all?")
                && p.contains("q=%E8%8C%85%E5%8F%B0") && p.contains("tabId=1")));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "品牌与产能"));
    }
}
