/*
 * Points AppConfig at a MockWebServer with no responses enqueued and registers the foundation
 * client with a no-op interceptor. It then opens QuoteCenterHotStockListActivity and checks only
 * its pager: the page count and the first page's title. The checks run right after setup and read
 * nothing from the server.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import static org.junit.Assert.assertEquals;


import androidx.viewpager.widget.ViewPager;

import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.stockmodule.R;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The quote center's hot stock list opens with its refresh headers and one page per list. */
@RunWith(RobolectricTestRunner.class)
public class QuoteCenterHotStockListActivityTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        server.start();
        String url = server.url("/").toString();
        // Drops the root URL's trailing slash, since the API paths begin with "/".
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(),
                new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication()).setConfig(new ErrorInterceptor() {
                    // No error code is intercepted, and the other callbacks do nothing.
                    public boolean shouldIntercept(String errorCode) { return false; }
                    public void onErrorIntercept(SNBFApiError apiError) { }
                    public void onError(Throwable e) { }
                    public void onGc() { }
                }).build());
    }

    @After
    public void stop() throws Exception {
        // AppConfig is a process-wide singleton, so its URL is cleared for the tests that follow.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void opensWithAPagePerList() {
        QuoteCenterHotStockListActivity activity = Robolectric.buildActivity(QuoteCenterHotStockListActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // One page per list: four pages, with "热搜榜" as the first title.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("热搜榜", pager.getAdapter().getPageTitle(0).toString());
    }
}
