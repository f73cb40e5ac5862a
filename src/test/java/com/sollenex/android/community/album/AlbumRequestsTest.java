/*
 * Drives ApiClient's album calls against a local MockWebServer and checks both the request that
 * goes out and the value handed back. Setup points AppConfig at the server and registers a client
 * in FoundationConfig; teardown clears the URL and stops the server. Each call gets a listener
 * from collect, which stores either outcome in answers. answer() then pumps the main looper until
 * something arrives. Paths are served and recorded through PathDispatcher, so each test names the
 * endpoint it expects to be hit.
 */
package com.sollenex.android.community.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensara.framework.AppContext;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.http.ApiClient;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.community.album.adapter.MyAlbumListAdapter;
import com.sollenex.android.community.album.model.Album;
import com.sollenex.android.community.album.model.PageData;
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
 * The my tab's audio albums through ApiClient: the subscribed albums page (the last page says so
 * by has_next_page false) and an album subscribed by its id and state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlbumRequestsTest {

    /**
     * One server per test instance; JUnit builds a fresh instance for every test method.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Serves the bodies registered with answer() by request path and keeps the recorded requests
     * for take().
     */
    private final PathDispatcher paths = PathDispatcher.on(server);
    /**
     * Filled by collect's listener on either success or error, in arrival order.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void start() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppEngine.init(RuntimeEnvironment.getApplication());
        server.start();
        String url = server.url("/").toString();
        // Drops the trailing "/" of the server URL, so a path such as
        // "/statuses/audio/subscribe.json" appended to it gives no double slash.
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        // The error interceptor declines every error code and ignores every callback, so it adds
        // no handling of its own to these tests.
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
        // Registers the built client with the app's foundation layer for this test's application.
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), client);
    }

    @After
    public void stop() throws Exception {
        // AppConfig is a shared singleton, so the URL is cleared to keep this server's address
        // from leaking into other tests.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    /**
     * One listener records both outcomes, so a test that expects data and gets an
     * SNBFClientException fails on the cast in answer()'s caller rather than hanging.
     */
    private <T> ResponseListener<T> collect() {
        return new ResponseListener<T>() {
            @Override
            public void onResponse(T value) {
                answers.add(value);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                answers.add(error);
            }
        };
    }

    /**
     * Polls up to 500 × 10 ms, about 5 seconds, idling the main looper each time so callbacks
     * posted there run; if nothing arrives, answers.get(0) throws IndexOutOfBoundsException.
     */
    private Object answer() throws InterruptedException {
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        return answers.get(0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void subscribedAlbumsLastPageEndsPaging() throws Exception {
        paths.answer("/statuses/audio/subscribe/list.json",
                "{\"has_next_page\":false,\"data\":[{\"id\":31,\"title\":\"a\"},{\"id\":32,\"title\":\"b\"}]}");
        new ApiClient().fetchSubscribedAlbums(20, 2, this.<PageData<Album>>collect());
        RecordedRequest request = paths.take("/statuses/audio/subscribe/list.json");
        String path = request.getPath();
        assertTrue(path, path.startsWith("/statuses/audio/subscribe/list.json?"));
        // Query parameter order is not fixed, so each parameter is checked with contains rather
        // than matching the whole query string.
        assertTrue(path, path.contains("size=20") && path.contains("page=2"));
        // The cast is unchecked; the assertions on the page's content check what was actually
        // parsed.
        PageData<Album> page = (PageData<Album>) answer();
        assertEquals(2, page.getList().size());
        assertEquals(32L, page.getList().get(1).getId());
        assertEquals("b", page.getList().get(1).getTitle());
        // has_next_page false in the JSON must come back as isHasNextPage false, which is what
        // ends paging.
        assertFalse(page.isHasNextPage());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSubscribedAlbumWhoseHostHasNoVerificationShowsItsHost() throws Exception {
        // verified_flags is an empty array here, the case where the host carries no verification.
        paths.answer("/statuses/audio/subscribe/list.json", "{\"has_next_page\":false,\"data\":[{\"id\":31,"
                + "\"title\":\"a\",\"users\":[{\"id\":5,\"screen_name\":\"bob\",\"verified_flags\":[]}]}]}");
        new ApiClient().fetchSubscribedAlbums(20, 1, this.<PageData<Album>>collect());
        PageData<Album> page = (PageData<Album>) answer();
        // The app theme is applied so the item layout's theme attributes resolve during inflation.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.SNB_Theme);
        MyAlbumListAdapter adapter = new MyAlbumListAdapter(context);
        adapter.setAlbums(page.getList());
        // View type 0 with a throwaway parent; onBindViewHolder then fills position 0 from the
        // page's first album.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("bob", ((TextView) holder.itemView.findViewById(R.id.screen_name)).getText().toString());
    }

    @Test
    public void anAlbumIsSubscribedByItsIdAndState() throws Exception {
        paths.answer("/statuses/audio/subscribe.json", "{\"success\":true}");
        new ApiClient().subscribeAlbum(31L, 1, this.<Boolean>collect());
        RecordedRequest request = paths.take("/statuses/audio/subscribe.json");
        // The path carries no query, so album_id and state must travel in the POST body.
        assertEquals("POST", request.getMethod());
        assertEquals("/statuses/audio/subscribe.json", request.getPath());
        String body = request.getBody().readUtf8();
        // Each regex accepts the pair at the start, middle or end of the form body, so
        // "state=1&album_id=31" passes as well as the reverse order.
        assertTrue(body, body.matches("(.*&)?album_id=31(&.*)?") && body.matches("(.*&)?state=1(&.*)?"));
        assertEquals(Boolean.TRUE, answer());
    }
}
