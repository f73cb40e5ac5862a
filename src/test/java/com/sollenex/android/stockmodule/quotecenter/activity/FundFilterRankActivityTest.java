/*
 * Sets the day theme, points the fund HttpClient's base URL at a MockWebServer and registers the
 * foundation client. It then opens FundFilterRankActivity for type "1", with a one-fund answer for
 * /v3/filter/fund. It checks that the request went out with a query string, waits for the adapter
 * to reach two entries, and then checks the list's background colour and the count.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.android.PathDispatcher;

import okhttp3.mockwebserver.MockWebServer;

import com.sollenex.android.commonui.theme.SNBThemeType;
import com.sollenex.android.commonui.theme.ThemeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fund rank list takes its background from the stock theme and lists the funds of the first page. */
@RunWith(RobolectricTestRunner.class)
public class FundFilterRankActivityTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * As used here, paths registers canned answers by path and returns the request recorded for a
     * path.
     */
    private final PathDispatcher paths = PathDispatcher.on(server);

    @Before
    public void start() throws Exception {
        // the day theme, whatever the test before left on (the theme is kept in memory for the process)
        ThemeManager.getInstance().setTheme(SNBThemeType.DAY);
        server.start();
        String url = server.url("/").toString();
        // This test sets the base URL on HttpClient, not AppConfig, with the root URL's trailing
        // slash dropped.
        HttpClient.setBaseUrl(url.substring(0, url.length() - 1));
        // The interceptor diverts no error code, and its callbacks do nothing.
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(),
                new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication()).setConfig(new ErrorInterceptor() {
                    public boolean shouldIntercept(String errorCode) { return false; }
                    public void onErrorIntercept(SNBFApiError apiError) { }
                    public void onError(Throwable e) { }
                    public void onGc() { }
                }).build());
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void showsTheFirstPageOnTheThemeBackground() throws Exception {
        paths.answer("/v3/filter/fund", "{\"result_code\":0,\"data\":{\"current_page\":1,"
                + "\"items\":[{\"fdCode\":\"000001\",\"fdName\":\"华夏成长\",\"unitNav\":\"1.0230\",\"yield\":\"1.5\"}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FundFilterRankActivity.class)
                .putExtra("type", "1").putExtra("title", "股票型");
        FundFilterRankActivity activity = Robolectric.buildActivity(FundFilterRankActivity.class, intent).setup().get();
        // Waits for the request to arrive. The "?" shows that it was sent with query parameters.
        assertTrue(paths.take("/v3/filter/fund").getPath().contains("/v3/filter/fund?"));
        // Polls up to 100 times with a 20 ms sleep, about 2 seconds, idling the main looper so the
        // parsed answer reaches the adapter. It stops once the adapter has 2 entries, the count
        // the test expects for the one served fund.
        for (int i = 0; i < 100 && activity.adapter.getCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Opaque white, the list background expected on the day theme set in start.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) ((View) activity.listView).getBackground()).getColor());
        assertEquals(2, activity.adapter.getCount());
    }
}
