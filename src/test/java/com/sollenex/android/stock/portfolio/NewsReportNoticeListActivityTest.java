/*
 * Opens the news list activity for a stock passed in its intent and lets the stubbed API server
 * answer the stock timeline with one status. It then checks both the request that was sent and
 * what the screen shows.
 */
package com.sollenex.android.stock.portfolio;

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

/** The watch list's news page (opened from the index bar with its stock) asks for the news statuses and lists them under the news, notice and report tabs. */
@RunWith(RobolectricTestRunner.class)
public class NewsReportNoticeListActivityTest {

    /**
     * The stubbed timeline holds one status, and its title is the text the test waits for.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/statuses/stock_timeline",
            "{\"list\":[{\"id\":41,\"title\":\"年报发布\",\"text\":\"正文\",\"user\":{\"id\":5,\"screen_name\":\"bob\"}}]}");

    @Test
    public void listsTheNewsStatuses() throws Exception {
        StockQuote quote = new StockQuote();
        quote.symbol = "SH000001";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsReportNoticeListActivity.class).putExtra("extra_stock", quote);
        NewsReportNoticeListActivity activity = Robolectric.buildActivity(NewsReportNoticeListActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "年报发布"));

        // The timeline request must carry a source parameter, matched here in its percent-encoded
        // form.
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/statuses/stock_timeline") && p.contains("source=%E6%96%B0%E9%97%BB")));
        // On failure the message lists every text on the screen; a tab label and the status title
        // must both appear.
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "资讯") && ApiServerRule.shows(root, "年报发布"));
    }
}
