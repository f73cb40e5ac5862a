/*
 * Checks that the remark screen fetches its stock's watch-list remark and puts it in the editor.
 * The stock is passed as a StockQuoteV4 under the "symbol" extra. PathDispatcher answers the
 * remark path and returns the request so its query can be checked. The test pumps the main looper
 * until the reply reaches the editor.
 */
package com.sollenex.android.stockmodule.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.stockmodule.R;
import com.sollenex.temp.stock.StockQuoteV4;
import com.sollenex.android.PathDispatcher;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The stock remark screen: it asks for the watch-list remark of its stock and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class StockRemarkActivityTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Sets the reply for a path and hands back the request recorded for it.
     */
    private final PathDispatcher paths = PathDispatcher.on(server);

    @Before
    public void start() throws Exception {
        server.start();
        String url = server.url("/").toString();
        // The trailing '/' of server.url("/") is cut so the stored base URL has no trailing slash.
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(),
                new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication()).setConfig(new ErrorInterceptor() {
                    @Override
                    public boolean shouldIntercept(String errorCode) {
                        return false;
                    }

                    @Override
                    public void onErrorIntercept(SNBFApiError apiError) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onGc() {
                    }
                }).build());
    }

    @After
    public void stop() throws Exception {
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void theServerRemarkIsShown() throws Exception {
        // The reply carries only a remark, which must end up in the editor text.
        paths.answer("/v5/stock/portfolio/stock/single", "{\"data\":{\"remark\":\"长期持有\"}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockRemarkActivity.class);
        // The second constructor argument, "00700", is what must be sent as the symbol query
        // parameter below.
        intent.putExtra("symbol", new StockQuoteV4("腾讯控股", "00700"));
        StockRemarkActivity activity = Robolectric.buildActivity(StockRemarkActivity.class, intent).setup().get();

        // The request is taken before waiting on the UI: it is sent during setup(), while the
        // reply is applied later on the main thread.
        RecordedRequest request = paths.take("/v5/stock/portfolio/stock/single");
        assertNotNull(request);
        assertTrue(request.getPath(), request.getPath().startsWith("/v5/stock/portfolio/stock/single"));
        assertEquals("00700", request.getRequestUrl().queryParameter("symbol"));

        EditText editor = activity.findViewById(R.id.et_remark);
        // Polls up to 500 times at 10 ms, about five seconds: each round sleeps so the reply can
        // arrive, then runs the tasks posted to the main looper, until the editor is no longer
        // empty.
        for (int i = 0; i < 500 && editor.getText().length() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        assertEquals("长期持有", editor.getText().toString());
    }
}
