/*
 * Points the app's HTTP client at a local MockWebServer, fills in and sends the report form of
 * ReportDisInfoActivity, and inspects the recorded form body. Setup runs in order: start the
 * server, set the server URL from it, build the client configuration, then initialise ApiManager.
 * Teardown clears the URL before the server shuts down. The test ends by pumping the main looper
 * until the activity finishes.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.PathDispatcher;

import java.net.URLDecoder;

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

/** A false-information report goes out with the user's own words and closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class ReportDisInfoActivityTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * answer registers the body served for a path, and take hands back the request recorded for
     * that path.
     */
    private final PathDispatcher paths = PathDispatcher.on(server);

    @Before
    public void start() throws Exception {
        server.start();
        String url = server.url("/").toString();
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(),
                new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication()).setConfig(new ErrorInterceptor() {
                    @Override public boolean shouldIntercept(String errorCode) { return false; }
                    @Override public void onErrorIntercept(SNBFApiError apiError) { }
                    @Override public void onError(Throwable e) { }
                    @Override public void onGc() { }
                }).build());
        ApiManager.ensureInitialized();
    }

    @After
    public void stop() throws Exception {
        // Clearing the URL stops later tests from sending requests to this server after it has
        // shut down.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void sendsTheReportWithItsDescription() throws Exception {
        paths.answer("/report/spam", "{\"success\":true}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportDisInfoActivity.class)
                .putExtra(ReportDisInfoActivity.EXTRA_SPAM_ID, 77L)
                .putExtra(ReportDisInfoActivity.EXTRA_SPAM_TYPE, 2);
        ReportDisInfoActivity activity = Robolectric.buildActivity(ReportDisInfoActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.et_content)).setText("数据是假的");
        activity.findViewById(R.id.tv_done).performClick();

        RecordedRequest request = paths.take("/report/spam");
        assertTrue(request.getPath().startsWith("/report/spam"));
        // The form body is URL-encoded, so it is decoded before the Chinese description text is
        // matched.
        String body = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
        // The extras map to form fields: EXTRA_SPAM_ID 77 is sent as id=77 and EXTRA_SPAM_TYPE 2
        // as tactic=2.
        assertTrue(body, body.contains("id=77") && body.contains("tactic=2") && body.contains("description=数据是假的"));
        // Finishing waits on the asynchronous reply. The loop sleeps and drains the main looper up
        // to 200 times, about 2 s, and stops as soon as the activity is finishing.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        assertTrue(activity.isFinishing());
    }
}
