/*
 * Drives the API helpers against a local MockWebServer. Each test registers a canned answer for a
 * path through PathDispatcher, calls a helper, then takes the recorded request and checks its
 * method, path, token header and form-encoded body. Before each test, SdkConfig.serverUrl is
 * pointed at the server and the token is blanked, so requests reach the mock and no token carries
 * over from an earlier test; afterwards the URL is reset. Answers arrive through the shared
 * callback, which writes result, and awaitResult waits on that field.
 */
package com.android.dazhihui.gmasapi;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.pribevik.supportlib.SdkConfig;
import com.pribevik.supportlib.http.RequestCallback;
import com.sollenex.android.PathDispatcher;

import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GmasApiTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Bound to the server when the test object is built, which is before start() launches it.
     */
    private final PathDispatcher paths = PathDispatcher.on(server);
    /**
     * Stays null until either callback method runs, and awaitResult keeps waiting while it is
     * null; JUnit builds a new instance per test, so each test starts from null.
     */
    private String result;

    private final RequestCallback callback = new RequestCallback() {
        @Override
        public void onSuccess(String response) {
            // The "ok " prefix separates a success from a failure, which reads as code then
            // message, e.g. "500 error".
            result = "ok " + response;
        }

        @Override
        public void onFailure(int code, String message) {
            result = code + " " + message;
        }
    };

    @Before
    public void start() throws Exception {
        server.start();
        // url("/") gives the server's base URL with a trailing slash, so the helpers' paths land
        // directly under it.
        SdkConfig.serverUrl = server.url("/").toString();
        // With the token empty, the push test expects no token header at all.
        SdkConfig.token = "";
    }

    @After
    public void stop() throws Exception {
        SdkConfig.serverUrl = "";
        server.shutdown();
    }

    /**
     * Tries at most 500 times at 10 ms, about 5 s, idling the main looper each time so callbacks
     * posted there run; returns null if none came.
     */
    private String awaitResult() throws InterruptedException {
        for (int i = 0; i < 500 && result == null; i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        return result;
    }

    @Test
    public void aRequestPostsItsParametersToItsServiceAndHandsOnTheAnswer() throws Exception {
        paths.answer("/joint_account", "{\"code\":0}");
        SdkConfig.token = "t-1";

        JointAccountApi.requestJointAccountDetail(RuntimeEnvironment.getApplication(),
                "S01", "A&B 1", "P9", "13800000000", callback);

        RecordedRequest request = paths.take("/joint_account");
        assertEquals("POST", request.getMethod());
        assertEquals("/joint_account", request.getPath());
        assertEquals("t-1", request.getHeader("token"));
        // Parameters appear in call order, with '&' and space percent-encoded: "A&B 1" becomes
        // A%26B%201.
        assertEquals("servSerialno=S01&applySn=A%26B%201&productId=P9&mobile=13800000000",
                request.getBody().readUtf8());
        assertEquals("ok {\"code\":0}", awaitResult());
    }

    @Test
    public void aListIsSentAsOneParameterPerItemAndNullsAsEmptyValues() throws Exception {
        paths.answer("/push", new MockResponse());

        PushApi.pushMessageWithList(RuntimeEnvironment.getApplication(), "开盘", null,
                Arrays.asList("138", "139"), callback);

        RecordedRequest request = paths.take("/push");
        assertEquals("/push", request.getPath());
        // A null content is sent as an empty "content=", each list item repeats the mobileList
        // key, and the title goes out as UTF-8 percent-encoded bytes.
        assertEquals("title=%E5%BC%80%E7%9B%98&content=&mobileList=138&mobileList=139", request.getBody().readUtf8());
        // No token header is sent when SdkConfig.token is empty.
        assertEquals(null, request.getHeader("token"));
    }
}
