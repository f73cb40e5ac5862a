/*
 * Starts a MockWebServer before each test, points the app's server URL at it and builds the
 * network client. The test then opens the warrant table screen for one stock and checks both the
 * request it sends and the row it shows. Answers are registered per path through PathDispatcher
 * before the screen starts. Unlike QuoteCenterListScreensTest.serve, this setup runs no app
 * initializer and binds no message service.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.PathDispatcher;

import java.util.ArrayList;
import java.util.List;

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

/** The warrant table of a stock asks for its warrants by volume and lists them. */
@RunWith(RobolectricTestRunner.class)
public class WarrantTableActivityTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Created from the server together with the test instance, before start() runs, so each test
     * can register its answers.
     */
    private final PathDispatcher paths = PathDispatcher.on(server);

    @Before
    public void start() throws Exception {
        server.start();
        String url = server.url("/").toString();
        // Drops the one trailing slash that server.url("/") ends with, leaving the base URL the
        // client is given.
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        // The interceptor intercepts no error code and ignores every callback.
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
        // AppConfig is process-wide, so its URL is cleared for the tests that follow.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void listsTheWarrantsOfTheStock() throws Exception {
        // The body is registered before the screen is built, so the first warrant request already
        // gets it.
        paths.answer("/v5/stock/hk/warrant/query", "{\"data\":{\"items\":[{\"name\":\"腾讯摩通一购A\",\"symbol\":\"18888\","
                + "\"current\":0.25,\"percent\":3.2,\"volume\":1000000}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WarrantTableActivity.class)
                .putExtra("EXTRA_EXCHANGE_AREA", "HK").putExtra("symbol", "00700");

        WarrantTableActivity activity = Robolectric.buildActivity(WarrantTableActivity.class, intent).setup().get();

        RecordedRequest request = paths.take("/v5/stock/hk/warrant/query");
        assertNotNull(request);
        assertTrue(request.getPath(), request.getPath().startsWith("/v5/stock/hk/warrant/query"));
        assertEquals("00700", request.getRequestUrl().queryParameter("symbol"));
        assertEquals("volume", request.getRequestUrl().queryParameter("orderby"));
        List<String> texts = new ArrayList<>();
        // Runs at most 500 rounds of a 10 ms real sleep and idle(). idle() runs only main-looper
        // tasks already due and does not move the clock, unlike the idleFor waits in the other
        // test classes.
        for (int i = 0; i < 500 && !texts.contains("腾讯摩通一购A"); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
            texts.clear();
            collectTexts(activity.getWindow().getDecorView(), texts);
        }
        assertTrue(texts.toString(), texts.contains("腾讯摩通一购A"));
    }

    /**
     * Gathers, depth first, the text of every TextView under view, hidden ones included.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
