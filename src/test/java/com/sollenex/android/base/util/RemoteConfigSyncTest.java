/*
 * Syncs remote config against a local MockWebServer and then checks the notification prompt that
 * config drives. The setup initialises the app singletons, points AppConfig at the server, and
 * builds the foundation client with an error interceptor that never intercepts. The test then
 * checks three things in order: the request carries the wanted key, the parsed content is kept,
 * and the prompt activity starts only while notifications are disabled, not again right after.
 */
package com.sollenex.android.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.rensara.framework.AppContext;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.common.RequestNotificationDialogActivity;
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
 * The remote config sync asks the server for its keys and keeps what comes back; the notification
 * prompt then opens as that config says, only while notifications are off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RemoteConfigSyncTest {

    /**
     * A fresh server per test instance; start() starts it and stop() shuts it down.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Tests register canned bodies per path with answer() and read the recorded request back with
     * take().
     */
    private final PathDispatcher paths = PathDispatcher.on(server);
    private Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        AppEngine.init(app);
        server.start();
        String url = server.url("/").toString();
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        // shouldIntercept always returns false and the other callbacks do nothing, so no API error
        // is diverted away from the request's own listener.
        FoundationConfig.getInstance().init(app, new SNBFClientImpl.Builder(app).setConfig(new ErrorInterceptor() {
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
        // Called only after the server URL and the foundation client are set.
        ApiManager.ensureInitialized();
    }

    @After
    public void stop() throws Exception {
        // AppConfig is a shared singleton, so the URL is cleared so that it does not point later
        // tests at a server that has shut down.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void aSyncedPromptConfigOpensTheNotificationPromptWhileNotificationsAreOff() throws Exception {
        // The canned content sets first_interval to 24 and gives an image_url, and the test reads
        // both back later.
        paths.answer("/mpaas/config/content", "{\"data\":{\"request_notice_show\":{\"update_type\":1,\"timestamp\":77,"
                + "\"content\":{\"isShow\":1,\"first_interval\":24,\"image_url\":\"http://localhost/n.png\"}}}}");

        RemoteConfigSync.getInstance().syncFromServer();

        // Waits for the request the sync sent, which shows the sync went to the server at all.
        RecordedRequest request = paths.take("/mpaas/config/content");
        assertTrue(request.getPath(), request.getPath().startsWith("/mpaas/config/content"));
        // The requested keys travel in the "keys" query parameter, and the prompt's key must be
        // among them.
        assertTrue(request.getRequestUrl().queryParameter("keys").contains("request_notice_show"));
        // The answer arrives asynchronously. The loop polls at most 500 times with 10 ms sleeps,
        // about 5 seconds, and idles the main looper each round so posted callbacks run. It stops
        // as soon as the stored map is non-empty.
        for (int i = 0; i < 500 && RemoteConfigSync.getInstance().getRequestNoticeShow().size() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        assertEquals(24, RemoteConfigSync.getInstance().getRequestNoticeShow().get("first_interval").getAsInt());

        // With notifications enabled, the prompt must not open even though the config says to show
        // it.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(true);
        NotificationHelper.showNotificationDialogIfNeeded();
        assertNull(shadowOf(app).getNextStartedActivity());

        // With notifications off, the prompt opens and passes the configured image URL as the
        // "extra_image_url" extra.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        NotificationHelper.showNotificationDialogIfNeeded();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestNotificationDialogActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://localhost/n.png", started.getStringExtra("extra_image_url"));

        // the second prompt waits first_interval hours
        NotificationHelper.showNotificationDialogIfNeeded();
        // No time is advanced after the first prompt, so the call falls inside the 24-hour
        // first_interval.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
