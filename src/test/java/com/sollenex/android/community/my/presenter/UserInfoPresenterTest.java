/*
 * Checks that attaching a UserInfoPresenter to a view and an activity sends a /user/show request
 * with the user's id for a logged-in user, and that the answered user then reaches the view's
 * showUser and the user cache. For an anonymous user, no such request is made. Each test first
 * runs start, which points AppConfig and the HTTP client at a local MockWebServer. It then calls
 * attached, which does all of the presenter's wiring. Afterwards stop clears the server URL and
 * shuts the server down. The fake view records shown users in a list that the assertions read.
 */
package com.sollenex.android.community.my.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.rensara.framework.AppContext;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.community.model.StatusInfo;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.my.contract.MyProfileContract;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.data.db.user.cache.UserCacheManager;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.gear.account.AccountPreferences;
import com.sollenex.temp.AppBaseActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The my tab's presenter: a logged-in user is fetched, kept on the device and shown; an anonymous
 * one is not fetched.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserInfoPresenterTest {

    /**
     * An empty subclass of AppBaseActivity that Robolectric builds as the presenter's host
     * activity in attached.
     */
    public static class HostActivity extends AppBaseActivity {
    }

    /**
     * The local HTTP server that start points the app at; JUnit creates a new test object for each
     * test, so each test gets its own server.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Scripts an answer per path with answer and hands back recorded requests with take, so a test
     * can check what the presenter sent.
     */
    private final PathDispatcher paths = PathDispatcher.on(server);
    /**
     * Holds every user passed to showUser, in order; an empty list means the view was never given
     * a user.
     */
    private final List<User> shown = new ArrayList<>();

    /**
     * A fake view where only showUser records anything: the other callbacks do nothing, and the
     * context is the Robolectric application.
     */
    private final MyProfileContract.ProfileView view = new MyProfileContract.ProfileView() {
        @Override
        public void showUser(User user) {
            shown.add(user);
        }

        @Override
        public void showStatus(StatusInfo status) {
        }

        @Override
        public void showResult(String key, JsonObject exra) {
        }

        @Override
        public Context getViewerContext() {
            return RuntimeEnvironment.getApplication();
        }
    };

    @Before
    public void start() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server.start();
        String url = server.url("/").toString();
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        // The error interceptor's shouldIntercept returns false for every error code, and its
        // error callbacks do nothing.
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
        // Called last, once the server URL and the FoundationConfig client are in place.
        ApiManager.ensureInitialized();
    }

    @After
    public void stop() throws Exception {
        // Clears the server URL on the shared AppConfig singleton so the address of the shut-down
        // server does not stay set for later tests.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    /**
     * Creates a presenter, attaches the view, then attaches an activity that Robolectric builds
     * but does not start. No further call follows, so in the logged-in test this attachment alone
     * must trigger the fetch.
     */
    private UserInfoPresenter attached() {
        UserInfoPresenter presenter = new UserInfoPresenter();
        presenter.attachView(view);
        presenter.attachActivity(Robolectric.buildActivity(HostActivity.class).get());
        return presenter;
    }

    @Test
    public void theLoggedInUserIsFetchedKeptAndShown() throws Exception {
        // The account state is set before attached(), the call that starts the fetch; user id 42
        // must match the id query parameter asserted below.
        AccountPreferences.setAnonymousUser(false);
        AccountPreferences.setUserId(42);
        paths.answer("/user/show", "{\"id\":42,\"screen_name\":\"Mao\"}");

        attached();

        // Waits for the presenter's /user/show request, then checks the path and that the id
        // parameter is "42".
        RecordedRequest request = paths.take("/user/show");
        assertTrue(request.getPath(), request.getPath().startsWith("/user/show"));
        assertEquals("42", request.getRequestUrl().queryParameter("id"));
        // Polls up to 500 times at 10 ms each, about 5 s in all, idling the main looper each round
        // so callbacks posted to it run. The loop stops as soon as showUser has recorded a user.
        for (int i = 0; i < 500 && shown.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        assertEquals("Mao", shown.get(0).getScreenName());
        // The same answer must also be stored in UserCacheManager under id 42.
        assertEquals("Mao", UserCacheManager.getInstance().getUser(42).getScreenName());
    }

    @Test
    public void anAnonymousUserIsNotFetched() throws Exception {
        AccountPreferences.setAnonymousUser(true);

        attached();

        // The timed take returns null when no /user/show request arrived within its wait, which is
        // what an anonymous user must produce.
        assertEquals(null, paths.take("/user/show", 300));
        assertTrue(shown.isEmpty());
    }
}
