/*
 * Opens USearchActivity with a stock symbol extra and taps its status-search entry. It then builds
 * StockStatusSearchActivity from the intent that tap started and types into its SNBSearchView. The
 * request check ties the query to the symbol given at the start, so that symbol must travel
 * through the started intent.
 */
package com.sollenex.android.common.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.sollenex.android.R;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.common.widget.SNBSearchView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search of a stock's statuses, opened from the search screen, asks for the typed keyword on that stock and lists what it finds. */
@RunWith(RobolectricTestRunner.class)
public class StockStatusSearchActivityTest {

    /**
     * The answer holds a single status with maxPage 1, and its title 茅台的护城河 is what the list must
     * show.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/query/v1/symbol/search/status",
            "{\"maxPage\":1,\"list\":[{\"id\":11,\"title\":\"茅台的护城河\",\"text\":\"正文\",\"user\":{\"id\":5,\"screen_name\":\"bob\"}}]}");

    @Test
    public void listsTheStatusesFoundForTheKeyword() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), USearchActivity.class).putExtra("extra_symbol", "SH600519");
        USearchActivity search = Robolectric.buildActivity(USearchActivity.class, open).setup().get();
        search.mSearchStatus.performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(StockStatusSearchActivity.class.getName(), intent.getComponent().getClassName());

        StockStatusSearchActivity activity = Robolectric.buildActivity(StockStatusSearchActivity.class, intent).setup().get();
        // The keyword goes into the input view of the search widget, not into the widget itself.
        EditText input = ((SNBSearchView) activity.findViewById(R.id.search_view)).getInputView();
        input.setText("护城河");
        ApiServerRule.await(() -> ApiServerRule.shows(activity.findViewById(R.id.list_view), "茅台的护城河"));

        // Beside the keyword, the request carries the symbol from the first intent and sort=alpha.
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/query/v1/symbol/search/status") && p.contains("symbol=SH600519") && p.contains("sort=alpha")));
        assertTrue(ApiServerRule.texts(activity.findViewById(R.id.list_view)),
                ApiServerRule.shows(activity.findViewById(R.id.list_view), "茅台的护城河"));
    }
}
