/*
 * Sends a spam report through ReportSpamHelper to a local MockWebServer and checks the form body
 * it posts. Setup builds a foundation client whose error interceptor never intercepts, then
 * initialises ApiManager. Teardown clears the shared server URL.
 */
package com.sollenex.android.base.util;

import static org.junit.Assert.assertTrue;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.PathDispatcher;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A spam report names the kind; a report of a post unrelated to the stock names the stock.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportSpamHelperTest {

    private final MockWebServer server = new MockWebServer();
    private final PathDispatcher paths = PathDispatcher.on(server);

    @Before
    public void start() throws Exception {
        server.start();
        String url = server.url("/").toString();
        // Trims the trailing "/" of the server URL so that request paths can be appended to it.
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        // The interceptor returns false from shouldIntercept, so no error is taken out of the
        // normal path.
        SNBFClientImpl client = new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication())
                .setConfig(new ErrorInterceptor() {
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
                }).build();
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), client);
        // Runs after FoundationConfig holds the client.
        ApiManager.ensureInitialized();
    }

    @After
    public void stop() throws Exception {
        // Clears the singleton's URL so that later tests do not reach this stopped server.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void aReportOfAStockUnrelatedPostNamesTheStock() throws Exception {
        // Any answer will do; the test checks only what was sent.
        paths.answer("/report/spam", "{}");
        // Report of item 9 with type 4 and the stock tag "SH600000"; the body must carry these as
        // id, type and tag.
        ReportSpamHelper.sendReportSpam(RuntimeEnvironment.getApplication(), 9L, 0, 4, "SH600000");
        String body = paths.take("/report/spam").getBody().readUtf8();
        // Substring checks do not fix the parameter order. The body is printed when the check
        // fails.
        assertTrue(body, body.contains("id=9") && body.contains("type=4") && body.contains("tag=SH600000"));
    }
}
