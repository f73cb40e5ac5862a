package com.sollenex.android.stock.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.sollenex.android.stockmodule.quotecenter.activity.QuoteCenterListScreensTest;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The watch list's news page (opened from the index bar with the tapped quote): its news, notice
 * and report lists load once they are shown, not before their arguments are read.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsReportNoticeListActivityTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        com.sollenex.android.config.AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void theNewsTabAsksForTheWatchListNews() throws Exception {
        QuoteCenterListScreensTest.serve(server, Map.of("/statuses/stock_timeline", "{\"list\":[]}"));
        StockQuote quote = new StockQuote();
        quote.symbol = "SH600000";
        quote.name = "浦发银行";
        Activity host = QuoteCenterListScreensTest.host();
        host.startActivity(new Intent(host, NewsReportNoticeListActivity.class).putExtra("extra_stock", quote));

        ArrayList<String> texts = QuoteCenterListScreensTest.openStartedAndWaitFor(host, "研报");
        assertTrue(texts.toString(), texts.contains("资讯") && texts.contains("公告") && texts.contains("研报"));
        for (int i = 0; i < 300 && server.getRequestCount() == 0; i++) {
            Thread.sleep(10);
            org.robolectric.shadows.ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(20));
        }
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("新闻", request.getRequestUrl().queryParameter("source"));
    }
}
