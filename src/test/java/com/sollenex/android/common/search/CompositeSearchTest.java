package com.sollenex.android.common.search;

import static org.junit.Assert.assertTrue;

import com.sollenex.android.community.ApiServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A keyword typed in the search screen (signed out) starts the composite search of its first tab with that keyword. */
@RunWith(RobolectricTestRunner.class)
public class CompositeSearchTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/query/v1/search/all", "{\"code\":200,\"data\":[]}");

    @Test
    public void aTypedKeywordStartsTheCompositeSearch() throws Exception {
        USearchActivity activity = Robolectric.buildActivity(USearchActivity.class).setup().get();
        activity.mSearchInput.setText("茅台");
        // the search starts 400 ms after the last key, once the result pages are laid out
        ApiServerRule.await(() -> ApiServerRule.shows(activity.getWindow().getDecorView(), "-")
                || server.paths.stream().anyMatch(p -> p.startsWith("/query/v1/search/all")));

        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/query/v1/search/all")
                && p.contains("q=%E8%8C%85%E5%8F%B0") && p.contains("tabId=1")));
    }
}
