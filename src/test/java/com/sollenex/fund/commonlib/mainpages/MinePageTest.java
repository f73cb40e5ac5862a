/*
 * Opens FundMainActivity directly with the "/my-money" open-url extra while the server answers
 * every request with 404, then checks the signed-out 我的 page. The class uses Robolectric's native
 * graphics mode so views are really measured and drawn, which ShownViews.drawsSomething depends
 * on. The sequence is: check that the current page is MinePage, check that the three signed-out
 * controls are drawn, then tap 登录 and check the page pushed on top.
 */
package com.sollenex.fund.commonlib.mainpages;

import com.sollenex.android.ShownViews;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.ComponentLoader;
import com.sollenex.android.base.AppInitializer;
import com.sollenex.fund.account.login.LoginPage;
import com.sollenex.fund.commonlib.FundMainActivity;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.mainpages.mine.MinePage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The fund screen's 我的 tab (MinePage), opened as the program opens it (FundMainActivity with the
 * /my-money link, which its window controller switches to page 10001): a signed-out user sees 登录,
 * with a size and drawn, and its tap opens the fund sign-in page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MinePageTest {
    /**
     * A fresh server per test method, shut down in stop().
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void aSignedOutUserSeesTheSignInAndItOpensTheSignInPage() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every path fails, so no account data from the server reaches the page.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        HttpClient.setBaseUrl(server.url("").toString().replaceAll("/$", ""));
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.init(app);
        ComponentLoader.getAppBridge().refreshSession(app);

        FundMainActivity activity = Robolectric.buildActivity(FundMainActivity.class,
                new Intent().putExtra("key_open_url", "/my-money")).setup().get();
        // Runs whatever the main looper has posted within 500 ms of fake time, before the current
        // page is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.getWindowController().getCurrentPage() instanceof MinePage);

        View login = activity.findViewById(R.id.btn_login);
        // The message names the control, so a failure says which one has no size or is not drawn.
        assertTrue("登录 has a size and is drawn", ShownViews.drawsSomething(login));
        assertEquals("登录", ((TextView) login).getText().toString());
        assertTrue("开户 has a size and is drawn", ShownViews.drawsSomething(activity.findViewById(R.id.btn_openaccount)));
        assertTrue("设置 has a size and is drawn", ShownViews.drawsSomething(activity.findViewById(R.id.tv_setting_unlogin)));

        // The tap is followed by another 500 ms idle, because the new page is only checked after
        // posted work has run.
        login.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // getLastPage rather than getCurrentPage: the sign-in page is expected as the newest page.
        assertTrue(activity.getWindowController().getLastPage() instanceof LoginPage);
    }
}
