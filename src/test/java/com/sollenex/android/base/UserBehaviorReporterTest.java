/*
 * Points the app's API client at a MockWebServer, then calls UserBehaviorReporter.request with a
 * multipart zip upload. The test first checks the recorded request's method, path, category header
 * and multipart body. It then waits on the main looper for the listener's answer. AppConfig's
 * server URL is shared, so it is cleared after the test.
 */
package com.sollenex.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.body.MultipartParams;
import com.sollenex.android.PathDispatcher;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The behaviour logs' uploader (EventFacade's http handler) posts through the app's API client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserBehaviorReporterTest {

    /**
     * The server is started inside the test and shut down in stop.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Answers by path and lets the test take the request recorded for one path.
     */
    private final PathDispatcher paths = PathDispatcher.on(server);

    @After
    public void stop() throws Exception {
        // Clearing the shared base URL keeps later tests from sending requests to this server
        // after it is shut down.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void aLogIsPostedAsMultipartUnderTheUserBehaviourCategory() throws Exception {
        server.start();
        paths.answer("/logs/42", "{\"isSuccess\":true}");
        String url = server.url("/").toString();
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        // The interceptor intercepts no error code and ignores errors, so any failure reaches the
        // listener's onErrorResponse instead of being handled elsewhere.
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
        // the app's start creates the ApiManager before anything reports
        ApiManager.createInstance();
        MultipartParams params = new MultipartParams();
        // A three-byte stream named 42.zip. The body check below looks for both the filename and
        // the bytes "log".
        params.addFile("file", "42.zip", new ByteArrayInputStream("log".getBytes(StandardCharsets.UTF_8)), true);
        // Holds either the Boolean result or the SNBFClientException, so a failure shows up at the
        // final assert instead of as a hang.
        final List<Object> answers = new ArrayList<>();

        new UserBehaviorReporter().request("/logs/42", params, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean value) {
                answers.add(value);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                answers.add(error);
            }
        });

        // Blocks until a request for this path is recorded, so the checks below run on that
        // request.
        RecordedRequest request = paths.take("/logs/42");
        assertEquals("POST", request.getMethod());
        assertTrue(request.getPath(), request.getPath().startsWith("/logs/42"));
        assertEquals("user_behavior", request.getHeader("X-category"));
        assertTrue(request.getHeader("Content-Type"), request.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("filename=\"42.zip\"") && body.contains("log"));
        // Polls up to 500 rounds of 10 ms, about five seconds, idling the main looper so callbacks
        // posted to it can run.
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        // The answer {"isSuccess":true} is expected to arrive as Boolean.TRUE. If nothing arrives,
        // get(0) throws.
        assertEquals(Boolean.TRUE, answers.get(0));
    }
}
