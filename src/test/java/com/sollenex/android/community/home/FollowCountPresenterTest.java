/*
 * Checks FollowCountPresenter's unread poll against a local MockWebServer. Setup points AppConfig
 * at the server, registers a client in FoundationConfig and initialises ApiManager; teardown
 * clears the URL and stops the server. The test serves two answers in turn to the same path. It
 * reads the recorded query, pumps the main looper, and counts how often the attached view is asked
 * to show the count.
 */
package com.sollenex.android.community.home;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.community.model.UserGroup;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.PathDispatcher;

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
 * The home tab's follow-count poll asks for the follow group's statuses newer than the last
 * refresh, and tells the view only when there are some.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FollowCountPresenterTest {

    /**
     * Fresh per test instance, so recorded requests and served answers do not carry over.
     */
    private final MockWebServer server = new MockWebServer();
    private final PathDispatcher paths = PathDispatcher.on(server);
    /**
     * Counts showFollowCount calls made by the presenter.
     */
    private int shown;

    @Before
    public void start() throws Exception {
        server.start();
        String url = server.url("/").toString();
        // Removing the trailing "/" keeps request paths from starting with "//".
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
        // Runs after FoundationConfig has its client.
        ApiManager.ensureInitialized();
    }

    @After
    public void stop() throws Exception {
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void newStatusesOfTheGroupShowTheCountAndNoneShowNothing() throws Exception {
        // The two bodies are served in order: the first poll gets count 3, the second count 0.
        paths.answer("/statuses/home_timeline/unread.json", "{\"count\":3}", "{\"count\":0}");
        FollowCountPresenter presenter = new FollowCountPresenter();
        presenter.attachView(new FollowCountContract.FollowCountView() {
            @Override
            public void showFollowCount() {
                shown++;
            }

            @Override
            public Context getViewerContext() {
                return RuntimeEnvironment.getApplication();
            }
        });
        UserGroup group = new UserGroup();
        group.setGroupId(12L);

        // 1500 is passed as the since_id of the first poll.
        presenter.loadFollowCount(group, 1500L);
        RecordedRequest request = paths.take("/statuses/home_timeline/unread.json");
        String path = request.getPath();
        // Only the part before '?' is compared, so the query order does not matter.
        assertEquals("/statuses/home_timeline/unread.json", path.substring(0, path.indexOf('?')));
        assertEquals(true, path.contains("since_id=1500") && path.contains("usergroup_id=12"));
        // The response is handled on the main looper, so it has to be idled before the view count
        // is read.
        idle();
        // Count 3 gives exactly one showFollowCount call.
        assertEquals(1, shown);

        // The second poll gets count 0, so shown must stay at 1.
        presenter.loadFollowCount(group, 1600L);
        paths.take("/statuses/home_timeline/unread.json");
        idle();
        assertEquals(1, shown);
    }

    /**
     * Always runs the full 300 × 10 ms, about 3 seconds, with no early exit, so a late extra call
     * would still be counted before the assertion.
     */
    private void idle() throws InterruptedException {
        // Answers arrive on the main looper, a moment after the server has served the request.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
    }
}
