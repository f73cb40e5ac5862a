/*
 * Runs NetworkBase.dispatch against a local MockWebServer under Robolectric. The listener and the
 * callback both append to one events list, so a test can assert what each heard and in which
 * order: the listener's code and body come before the callback's success or failure. Answers
 * arrive asynchronously, so each test polls with awaitEvents before asserting. The After step
 * clears the static SdkConfig.serverUrl, so one test's server override does not redirect the next
 * test's requests.
 */
package com.pribevik.supportlib.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.pribevik.supportlib.SdkConfig;
import com.sollenex.android.PathDispatcher;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkBaseTest {

    private final MockWebServer server = new MockWebServer();
    private final PathDispatcher paths = PathDispatcher.on(server);
    /**
     * Shared by the listener and the callback; tests compare its toString, so both the entries and
     * their order matter.
     */
    private final List<String> events = new ArrayList<>();

    private final RequestListener listener = new RequestListener() {
        @Override
        public void onResponse(int code, String response) {
            events.add("listener " + code + " " + response);
        }
    };

    private final RequestCallback callback = new RequestCallback() {
        @Override
        public void onSuccess(String response) {
            events.add("success " + response);
        }

        @Override
        public void onFailure(int code, String message) {
            events.add("failure " + code + " " + message);
        }
    };

    @After
    public void stop() throws Exception {
        // serverUrl is static and outlives the test, so the override made in one test is cleared
        // before the next runs.
        SdkConfig.serverUrl = "";
        server.shutdown();
    }

    /**
     * Waits up to about 5 s (500 rounds of 10 ms) for count events. Each round idles the main
     * looper so that callbacks posted to it run. On timeout it returns quietly, and the assertion
     * that follows fails with whatever did arrive.
     */
    private void awaitEvents(int count) throws InterruptedException {
        for (int i = 0; i < 500 && events.size() < count; i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
    }

    @Test
    public void anyModeButPostGetsTheUrlWithTheBodyAsQuery() throws Exception {
        paths.answer("/quote/list", "[]");

        // With 0 as the first argument the body string is sent as the query of a GET, as the
        // method and path asserted below show.
        NetworkBase.dispatch(0, RuntimeEnvironment.getApplication(), server.url("/quote/list").toString(),
                new RequestParams().put("code", "600000").toString(), null, listener, 0, callback);

        RecordedRequest request = paths.take("/quote/list");
        assertEquals("GET", request.getMethod());
        assertEquals("/quote/list?code=600000", request.getPath());
        // Two events are expected: the listener with status and body, then the callback's success
        // with the same body.
        awaitEvents(2);
        assertEquals("[listener 200 [], success []]", events.toString());
    }

    @Test
    public void theServerSettingTakesThePlaceOfTheServerTheUrlNames() throws Exception {
        paths.answer("/gateway/", new MockResponse());
        SdkConfig.serverUrl = server.url("/gateway/").toString();

        NetworkBase.dispatch(1, RuntimeEnvironment.getApplication(), "https://api.service.example/cif_account",
                "", null, null, 0, callback);

        assertEquals("/gateway/cif_account", paths.take("/gateway/").getPath());
    }

    @Test
    public void anErrorStatusReachesTheCallbackAsAFailureWithItsBody() throws Exception {
        // A 503 still reaches the listener with its code and body. The callback then gets
        // onFailure with the status as the code and the body as the message.
        paths.answer("/a", new MockResponse().setResponseCode(503).setBody("busy"));

        NetworkBase.dispatch(1, RuntimeEnvironment.getApplication(), server.url("/a").toString(),
                "x=1", null, listener, 0, callback);

        awaitEvents(2);
        assertEquals("[listener 503 busy, failure 503 busy]", events.toString());
    }

    @Test
    public void noAnswerIsAFailureWithoutStatus() throws Exception {
        // Starting a server and shutting it down yields a URL that nothing listens on, so the
        // connection itself fails.
        MockWebServer gone = new MockWebServer();
        gone.start();
        String url = gone.url("/a").toString();
        gone.shutdown();

        NetworkBase.dispatch(1, RuntimeEnvironment.getApplication(), url, "x=1", null, null, 0, callback);

        awaitEvents(1);
        assertEquals(1, events.size());
        // No status exists, so the code is -1. The text after it depends on the connection error,
        // so only the prefix is checked.
        assertTrue(events.get(0), events.get(0).startsWith("failure -1 "));
    }
}
