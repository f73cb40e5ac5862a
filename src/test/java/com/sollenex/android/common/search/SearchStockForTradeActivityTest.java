package com.sollenex.android.common.search;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.sollenex.android.R;
import com.sollenex.android.community.ApiServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The stock picker of the order screens (no market given) searches the typed code and lists the stocks found. */
@RunWith(RobolectricTestRunner.class)
public class SearchStockForTradeActivityTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/stock/search",
            "{\"stocks\":[{\"symbol\":\"SH600519\",\"name\":\"贵州茅台\",\"code\":\"600519\"}]}");

    @Test
    public void listsTheStocksFoundForTheCode() throws Exception {
        SearchStockForTradeActivity activity = Robolectric.buildActivity(SearchStockForTradeActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_input)).setText("6005");
        ApiServerRule.await(() -> ApiServerRule.shows(activity.findViewById(R.id.auto_search_list), "贵州茅台"));

        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/stock/search") && p.contains("code=6005") && p.contains("size=10")));
        assertTrue(ApiServerRule.texts(activity.findViewById(R.id.auto_search_list)),
                ApiServerRule.shows(activity.findViewById(R.id.auto_search_list), "贵州茅台"));
    }
}
