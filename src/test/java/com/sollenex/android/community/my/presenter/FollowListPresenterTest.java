/*
 * Tests FollowListPresenter for user 42 against a mock HTTP server, using an anonymous view that
 * records the users and the count it is given. Each test's dispatcher answers only requests
 * carrying uid=42 and returns 404 for anything else. In these tests setShowFollowing(false) brings
 * the first page and setShowFollowing(true) the next. The first test checks that the anonymous
 * count reaches the view only with the last page, and the second that a page whose request failed
 * is asked for again. take() skips unrelated requests, and idle() pumps the main looper until
 * enough users have arrived.
 */
package com.sollenex.android.community.my.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.my.contract.UserListContract;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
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
 * The my tab's fans list: a page of followers is shown, and the count of anonymous fans only
 * once the last page has come.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FollowListPresenterTest {

    /**
     * One server per test instance, opened by start() and closed by stop() around each test.
     */
    private final MockWebServer server = new MockWebServer();
    private final ArrayList<User> shown = new ArrayList<>();
    /**
     * -1 means showCount has not been called yet.
     */
    private int anonymous = -1;

    @Before
    public void start() throws Exception {
        server.start();
        String url = server.url("/").toString();
        // Drops the trailing slash of server.url("/") so paths beginning with "/" join without a
        // doubled slash.
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        SNBFClientImpl client = new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication())
                .setConfig(new ErrorInterceptor() {
                    @Override
                    public boolean shouldIntercept(String errorCode) {
                        // Returns false for every error code, and the other callbacks do nothing.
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
    }

    @After
    public void stop() throws Exception {
        // The URL is held in a singleton, so it is cleared for later tests before the server shuts
        // down.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void followersPagesShowTheAnonymousCountOnlyOnTheLastPage() throws Exception {
        // 42 is the user whose list is loaded, and every expected request carries uid=42.
        FollowListPresenter presenter = new FollowListPresenter(42L);
        presenter.attachView(new UserListContract.UserListView() {
            @Override
            public void showUsers(ArrayList<User> users, boolean hasMore) {
                shown.addAll(users);
            }

            @Override
            public void showRefreshing(boolean refreshing) {
            }

            @Override
            public void showCount(int count) {
                // Only the latest call counts; the field keeps -1 until the first one.
                anonymous = count;
            }

            @Override
            public Context getViewerContext() {
                return RuntimeEnvironment.getApplication();
            }
        });
        // Called before the dispatcher is set. take() below skips any request that does not match
        // the page it looks for.
        presenter.loadUsers("following");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Requests without uid=42 get a 404, so they cannot feed this list.
                if (!path.contains("uid=42")) {
                    return new MockResponse().setResponseCode(404);
                }
                // Page 1 nests its user under "follower", while page 2 lists the user directly.
                // Both report maxPage 2 and anonymous_count 3.
                return new MockResponse().setBody(path.contains("page=2")
                        ? "{\"followers\":[{\"id\":8,\"screen_name\":\"bob\"}],\"page\":2,\"maxPage\":2,\"anonymous_count\":3}"
                        : "{\"followers\":[{\"follower\":{\"id\":7,\"screen_name\":\"ann\"}}],\"page\":1,\"maxPage\":2,\"anonymous_count\":3}");
            }
        });

        presenter.setShowFollowing(false);
        RecordedRequest first = take("page=1");
        assertTrue(first.getPath(), first.getPath().contains("uid=42") && first.getPath().contains("page=1"));
        idle(1);
        assertEquals(1, shown.size());
        assertEquals("ann", shown.get(0).getScreenName());
        // Page 1 of 2 is not the last page, so no count has been shown.
        assertEquals(-1, anonymous);

        presenter.setShowFollowing(true);
        // Skips anything that comes before this list's page=2 request.
        RecordedRequest second = take("page=2");
        assertTrue(second.getPath(), second.getPath().contains("page=2"));
        idle(2);
        // Page 2's user, id 8, is appended after ann.
        assertEquals(8L, shown.get(1).getUserId());
        // Page 2 equals maxPage 2, so anonymous_count 3 reaches the view.
        assertEquals(3, anonymous);
    }

    @Test
    public void aFailedNextPageIsAskedForAgainOnRetry() throws Exception {
        // An array so the anonymous view can set it. Any call to showRefreshing marks it true, and
        // the wait loop below reads it.
        boolean[] failed = {false};
        FollowListPresenter presenter = new FollowListPresenter(42L);
        presenter.attachView(new UserListContract.UserListView() {
            @Override
            public void showUsers(ArrayList<User> users, boolean hasMore) {
                shown.addAll(users);
            }

            @Override
            public void showRefreshing(boolean refreshing) {
                failed[0] = true;
            }

            @Override
            public void showCount(int count) {
            }

            @Override
            public Context getViewerContext() {
                return RuntimeEnvironment.getApplication();
            }
        });
        presenter.loadUsers("following");
        // Copy-on-write because the dispatcher adds to it from the server's thread while the test
        // thread reads it.
        List<String> asked = new CopyOnWriteArrayList<>();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (!path.contains("uid=42")) {
                    return new MockResponse().setResponseCode(404);
                }
                // Only requests for pages other than page 1 are recorded, and the first of them
                // gets a 500.
                if (!path.contains("page=1")) {
                    asked.add(path);
                    if (asked.size() == 1) {
                        return new MockResponse().setResponseCode(500);
                    }
                }
                // The follower id is the number of non-first-page requests so far: 0 for page 1
                // and 2 for the retried page. maxPage 3 keeps a next page available.
                return new MockResponse().setBody("{\"followers\":[{\"id\":" + asked.size() + ",\"screen_name\":\"ann\"}],\"page\":1,\"maxPage\":3}");
            }
        });
        presenter.setShowFollowing(false);
        // Waits for page 1's single user.
        idle(1);

        presenter.setShowFollowing(true);
        // Polls up to 500 times at 10 ms until showRefreshing has been called.
        for (int i = 0; i < 500 && !failed[0]; i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        presenter.setShowFollowing(true); // the list's retry
        // Waits for a second user, which only the retried request supplies.
        idle(2);

        // Exactly two next-page requests: the failed one and its retry.
        assertEquals(asked.toString(), 2, asked.size());
        // The retry asks for page 2 again, so the failure did not advance the page.
        assertTrue(asked.toString(), asked.get(1).contains("page=2"));
    }

    /** The next request of this test's list (a request another test's application left may come between). */
    private RecordedRequest take(String page) throws InterruptedException {
        // Each take waits up to 5 s. The method returns null when nothing arrives in time, or else
        // the first request carrying uid=42 and the given page text.
        RecordedRequest request;
        do {
            request = server.takeRequest(5, TimeUnit.SECONDS);
        } while (request != null && !(request.getPath().contains("uid=42") && request.getPath().contains(page)));
        return request;
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s, until the given number of users is shown.
     */
    private void idle(int users) throws InterruptedException {
        // Answers arrive on the main looper, a moment after the server has served the request.
        for (int i = 0; i < 500 && shown.size() < users; i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        // One more pass after the wait, so work queued behind the list callback, such as the
        // count, is run too.
        ShadowLooper.shadowMainLooper().idle();
    }
}
