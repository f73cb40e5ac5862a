/*
 * Drives the hot tab's presenter against a local mock HTTP server and records what it passes to a
 * fake view. start() points the app's server URL at the mock server and sets up the client
 * singletons. stop() clears the URL and shuts the server down. The test loads a first page and
 * then a next page, and checks each request path along with the statuses and has-more flags the
 * view receives. Answers arrive on the main looper, so idle() pumps it until the expected number
 * of answers has been recorded.
 */
package com.sollenex.android.community.home.hot;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.rensara.framework.AppContext;
import com.sollenex.android.community.model.HotAudio;
import com.sollenex.android.community.model.HotTopic;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.business.community.model.LiveNews;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.PathDispatcher;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The hot tab shows the statuses the hot list returns, and asks for the next page after the last
 * status's recommendation id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HotTimelinePresenterTest {

    /**
     * Each test instance gets its own server, and so its own port. The lists below are shared
     * between the test and the fake view.
     */
    private final MockWebServer server = new MockWebServer();
    private final PathDispatcher paths = PathDispatcher.on(server);
    private final List<Status> shown = new ArrayList<>();
    /**
     * Holds one entry per answer the view receives, in order. Its size is how idle() tells that an
     * answer has arrived.
     */
    private final List<Boolean> hasMore = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server.start();
        String url = server.url("/").toString();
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
        ApiManager.ensureInitialized();
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() throws Exception {
        // The URL is held in a singleton, so it is cleared before shutdown to keep later tests
        // from using this server's address.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void statusesOfTheHotListAreShownAndTheNextPageStartsAfterTheLast() throws Exception {
        // Two bodies for the two requests this test makes. The first holds items 31 and 32 with
        // next_max_id 20. The second holds item 33 with next_max_id -1, after which the view is
        // expected to get more = false.
        paths.answer("/statuses/hot/list.json", "{\"next_max_id\":20,\"items\":["
                + "{\"id\":31,\"category\":0,\"original_status\":{\"id\":1001,\"text\":\"first\"}},"
                + "{\"id\":32,\"category\":0,\"original_status\":{\"id\":1002,\"text\":\"second\"}}]}",
                "{\"next_max_id\":-1,\"items\":["
                + "{\"id\":33,\"category\":0,\"original_status\":{\"id\":1003,\"text\":\"third\"}}]}");
        HotTimelinePresenter presenter = new HotTimelinePresenter();
        presenter.attachView(new View());

        presenter.loadData(false);
        // The first page carries only the page size and no cursor.
        assertEquals("/statuses/hot/list.json?size=20", paths.take("/statuses/hot/list.json").getPath());
        idle(1);
        assertEquals(2, shown.size());
        assertEquals("first", shown.get(0).getText());
        // The item's id, 32, becomes the status's recommendation id; the original status's own id
        // is 1002.
        assertEquals(32L, shown.get(1).getRecommendId());
        assertEquals(Boolean.TRUE, hasMore.get(0));

        presenter.loadData(true);
        // The cursor is the last shown status's recommendation id, 32, not the list's next_max_id
        // of 20.
        String path = paths.take("/statuses/hot/list.json").getPath();
        assertEquals(path, true, path.contains("max_id=32"));
        idle(2);
        assertEquals(3, shown.size());
        assertEquals("third", shown.get(2).getText());
        assertEquals(Boolean.FALSE, hasMore.get(1));
    }

    /**
     * showStatuses replaces the shown list and showMoreStatuses appends to it. Both record the
     * has-more flag, and the other callbacks do nothing.
     */
    private class View implements HotCreatorContract.HotView {
        @Override
        public void showStatuses(ArrayList<Status> statuses, boolean more) {
            shown.clear();
            shown.addAll(statuses);
            hasMore.add(more);
        }

        @Override
        public void showMoreStatuses(ArrayList<Status> statuses, boolean more) {
            shown.addAll(statuses);
            hasMore.add(more);
        }

        @Override
        public List<Status> getStatuses() {
            // Returns the live list, so whatever the presenter reads from the view is what has
            // been shown so far.
            return shown;
        }

        @Override
        public void showError(SNBFClientException exception, boolean loadMore) {
        }

        @Override
        public void showLiveNews(ArrayList<LiveNews> liveNewses) {
        }

        @Override
        public void showUsers(ArrayList<User> users) {
        }

        @Override
        public void showHotTopics(ArrayList<HotTopic> topics) {
        }

        @Override
        public void showHotAudios(ArrayList<HotAudio> audios) {
        }

        @Override
        public void onDataLoaded() {
        }

        @Override
        public Context getViewerContext() {
            return RuntimeEnvironment.getApplication();
        }
    }

    /**
     * Polls up to 1000 times at 10 ms, about 10 s, until hasMore holds the given number of
     * entries. On timeout it returns quietly and the asserts that follow fail.
     */
    private void idle(int answers) throws InterruptedException {
        // Answers arrive on the main looper, a moment after the server has served the request.
        for (int i = 0; i < 1000 && hasMore.size() < answers; i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
    }
}
