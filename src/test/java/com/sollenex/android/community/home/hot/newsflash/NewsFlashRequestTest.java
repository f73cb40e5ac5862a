/*
 * Checks the news flash requests the API client builds, against a local mock server whose paths
 * are answered through PathDispatcher. start() points the server URL at the mock server and builds
 * the client. listener() collects either the parsed list or the error into one shared list. The
 * first test reads back a parsed answer, while the second checks only the request paths for a next
 * page and for the marked list. Responses arrive on the main looper, so awaitAnswer() pumps it
 * until one answer is recorded.
 */
package com.sollenex.android.community.home.hot.newsflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sollenex.android.base.http.ApiClient;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.common.model.parser.NewsFlashInfoList;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.PathDispatcher;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The 7x24 news flash screen's requests: the first load opens the list at the tapped item
 * (live_id), later pages go by cursor only, and the marked switch reads the marked list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewsFlashRequestTest {

    private final MockWebServer server = new MockWebServer();
    private final PathDispatcher paths = PathDispatcher.on(server);
    /**
     * Holds NewsFlashInfoList values and SNBFClientException errors alike, in the order they
     * arrive.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server.start();
        String url = server.url("/").toString();
        // Drops the trailing slash of server.url("/") so paths starting with "/" join without a
        // doubled slash.
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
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
    }

    @After
    public void stop() throws Exception {
        // Clears the singleton URL so no later test talks to this shut-down server.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    /**
     * Each call returns a new listener that adds to the shared answers list, so a test sees every
     * answer whichever branch fired.
     */
    private ResponseListener<NewsFlashInfoList> listener() {
        return new ResponseListener<NewsFlashInfoList>() {
            @Override
            public void onResponse(NewsFlashInfoList value) {
                answers.add(value);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                answers.add(error);
            }
        };
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s, pumping the main looper until one answer is
     * recorded.
     */
    private void awaitAnswer() throws InterruptedException {
        for (int i = 0; i < 500 && answers.size() < 1; i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
    }

    @Test
    public void theFirstLoadOpensAtTheTappedItemAndReadsTheList() throws Exception {
        paths.answer("/statuses/livenews/list", "{\"items\":[{\"id\":31,\"status_id\":9,\"text\":\"a\",\"reply_count\":2},"
                + "{\"id\":30,\"status_id\":8,\"text\":\"b\"}],\"next_max_id\":30}");

        // A first load, with the flag true, for item 31 and page size 10. The test checks only
        // that live_id and size appear in the path.
        new ApiClient().getNewsFlashes(31L, 0L, 0L, 10, true, listener());

        RecordedRequest request = paths.take("/statuses/livenews/list");
        String path = request.getPath();
        assertTrue(path, path.startsWith("/statuses/livenews/list"));
        assertTrue(path, path.contains("live_id=31"));
        assertTrue(path, path.contains("size=10"));
        awaitAnswer();
        // If the error branch had answered instead, this cast fails the test.
        NewsFlashInfoList list = (NewsFlashInfoList) answers.get(0);
        assertEquals(2, list.getList().size());
        assertEquals(31L, list.getList().get(0).getId());
        // reply_count is read from the snake_case key. The second item has no such key.
        assertEquals(2, list.getList().get(0).getReply_count());
    }

    @Test
    public void aNextPageGoesByCursorWithoutTheItemAndTheMarkedSwitchReadsTheMarkedList() throws Exception {
        // This test never waits on the listener, so only the request paths matter.
        paths.answer("/statuses/livenews/", "{\"items\":[]}");

        // Same item 31, but with the flag false and 30 as the second argument. The request must
        // leave out live_id and carry max_id=30.
        new ApiClient().getNewsFlashes(31L, 30L, 0L, 10, false, listener());
        RecordedRequest next = paths.take("/statuses/livenews/list");
        assertFalse(next.getPath(), next.getPath().contains("live_id"));
        assertTrue(next.getPath(), next.getPath().contains("max_id=30"));

        // The marked list is read from its own mark/list path.
        new ApiClient().getNewsFlashPage(0L, 0L, 10, listener());
        RecordedRequest marked = paths.take("/statuses/livenews/mark/list");
        assertTrue(marked.getPath(), marked.getPath().startsWith("/statuses/livenews/mark/list"));
    }
}
