package com.sollenex.android.stock.stockdetail;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.sollenex.android.community.ApiServerRule;
import com.sollenex.temp.stock.StockQuote;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A stock's followers: the active followers and the first page of all followers, looked up as users, under their titles. */
@RunWith(RobolectricTestRunner.class)
public class StockFollowersActivityTest {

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
        ApiServerRule.await(() -> ApiServerRule.shows(root, "carol"));

        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/stocks/followers/ids") && p.contains("symbol=SH600519")));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "活跃关注者") && ApiServerRule.shows(root, "bob"));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "全部球友(42)") && ApiServerRule.shows(root, "carol"));
    }
}
