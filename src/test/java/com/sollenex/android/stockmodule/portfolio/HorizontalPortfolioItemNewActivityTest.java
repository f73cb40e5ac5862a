/*
 * Runs two tests against a MockWebServer. The first test starts HorizontalPortfolioItemNewActivity
 * from a host activity with the extras for group 5, waits for the empty-group text, and then scans
 * recorded requests for one carrying pid=5. The second test calls PortfolioQuoteLoader for group 5
 * directly and checks the symbols' order against the group's stock list. The after-hook clears
 * AppConfig's server URL and shuts the server down.
 */
package com.sollenex.android.stockmodule.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.android.stockmodule.portfolio.fragment.PortfolioQuoteLoader;
import com.sollenex.android.stockmodule.quotecenter.activity.QuoteCenterListScreensTest;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The landscape watch list opens with the group the portrait list hands over (the extras of
 * PortfolioItemFragment's full-screen button) and loads that group's stocks; a group the server
 * returns empty shows its empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class HorizontalPortfolioItemNewActivityTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        com.sollenex.android.config.AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void anEmptyGroupShowsItsEmptyState() throws Exception {
        // The stock list for the group comes back with an empty stocks array.
        QuoteCenterListScreensTest.serve(server, Map.of("/v5/stock/portfolio/stock/list", "{\"data\":{\"stocks\":[]}}"));
        Portfolio portfolio = new Portfolio();
        portfolio.setId(5);
        portfolio.setName("银行");
        portfolio.setCategory(1);
        // Category, user id, group, sort field and sort direction go in as the intent's extras.
        Bundle bundle = new Bundle();
        bundle.putInt("arg_category", 1);
        bundle.putLong("arg_user_id", 1L);
        bundle.putParcelable("arg_portfolio", portfolio);
        bundle.putString("arg_order_by", "percent");
        bundle.putInt("arg_order", 1);
        // The shared helpers give a host activity, then open the activity it started and collect
        // its texts until the wanted one appears.
        android.app.Activity host = QuoteCenterListScreensTest.host();
        host.startActivity(new Intent(host, HorizontalPortfolioItemNewActivity.class).putExtras(bundle));

        ArrayList<String> texts = QuoteCenterListScreensTest.openStartedAndWaitFor(host, "该分组暂无股票");
        assertTrue(texts.toString(), texts.contains("该分组暂无股票"));
        RecordedRequest request;
        boolean asked = false;
        // takeRequest waits up to 5 seconds and returns null on timeout, which ends the loop.
        // Requests are scanned in arrival order until one has the pid query parameter "5", because
        // other requests may come first.
        while (!asked && (request = server.takeRequest(5, TimeUnit.SECONDS)) != null) {
            asked = "5".equals(request.getRequestUrl().queryParameter("pid"));
        }
        assertTrue(asked);
    }

    @Test
    public void aGroupsQuotesComeInTheGroupsOrderWhenNoFundFlowIsKnown() throws Exception {
        // The batch quote answer lists SZ000001 before SH600000, the reverse of the stock list.
        // The empty capital statistics mean no fund flow is known.
        QuoteCenterListScreensTest.serve(server, Map.of(
                "/v5/stock/portfolio/stock/list", "{\"data\":{\"stocks\":[{\"symbol\":\"SH600000\",\"type\":11},{\"symbol\":\"SZ000001\",\"type\":11}]}}",
                "/v5/stock/batch/quote", "{\"data\":{\"items\":[{\"quote\":{\"symbol\":\"SZ000001\",\"type\":11,\"current\":12.3}},"
                        + "{\"quote\":{\"symbol\":\"SH600000\",\"type\":11,\"current\":10.5}}]}}",
                "/v5/stock/capital/statistics", "{\"data\":{\"items\":[]}}"));
        Portfolio portfolio = new Portfolio();
        portfolio.setId(5);
        ArrayList<String> symbols = new ArrayList<>();
        // The listener appends each quote's symbol in the order received. Errors are ignored, so a
        // failed load leaves symbols empty for the await below.
        new PortfolioQuoteLoader().loadQuotes(-1L, portfolio, 1, new ResponseListener<ArrayList<StockQuote>>() {
            public void onResponse(ArrayList<StockQuote> quotes) {
                for (StockQuote quote : quotes) {
                    symbols.add(quote.symbol);
                }
            }

            public void onErrorResponse(SNBFClientException e) {
            }
        });
        // Polls until at least one symbol has arrived.
        ApiServerRule.await(() -> !symbols.isEmpty());
        // The expected order follows the group's stock list, not the batch quote answer.
        assertEquals(java.util.List.of("SH600000", "SZ000001"), symbols);
    }
}
