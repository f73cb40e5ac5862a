/*
 * Launches the recommendation activity against a stubbed API server and checks what it asks for
 * and what it shows. The rule answers one path with a JSON list that groups users under a stock.
 * The activity gets two comma-joined stock ids, and the test waits until a user name appears. It
 * then checks the recorded request path and the rendered header, stock and user texts.
 */
package com.sollenex.android.common.userguide;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.sollenex.android.community.ApiServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After stocks are imported, the recommended people asks for the writers on those stocks and lists them under each stock. */
@RunWith(RobolectricTestRunner.class)
public class RecommendUserActivityTest {

    /**
     * The rule records every requested path in server.paths, which the first assertion reads; the
     * canned body holds one stock with one user.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/recommend/users_by_stock",
            "[{\"name_symbol\":\"贵州茅台(SH600519)\",\"users\":[{\"id\":5,\"screen_name\":\"bob\"}]}]");

    @Test
    public void listsThePeopleWritingOnTheImportedStocks() throws Exception {
        // Two ids go in, and this count is what the header text below is expected to report.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendUserActivity.class)
                .putExtra("stock_ids", "SH600519,SZ000001");
        RecommendUserActivity activity = Robolectric.buildActivity(RecommendUserActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        // The answer arrives asynchronously, so the checks wait for "bob" to show; asserting at
        // once could run before the list is filled.
        ApiServerRule.await(() -> ApiServerRule.shows(root, "bob"));

        // The comma between the ids is expected percent-encoded as %2C in the request query.
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.contains("stock_ids=SH600519%2CSZ000001")));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "已成功导入2只股票"));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "贵州茅台(SH600519)") && ApiServerRule.shows(root, "bob"));
    }
}
