/*
 * Checks the upload of mobile settings for a signed-in user against a mock web server. Setup
 * points the app at the server, installs a client whose interceptor intercepts nothing, and gives
 * the foundation a device token provider. It then initializes ApiManager and saves a login result.
 * The test answers both the push token path and the settings path, starts the upload with a push
 * token, and checks both request bodies. It then polls the stored user mobile setting until it is
 * filled.
 */
package com.sollenex.android.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rensara.framework.AppContext;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.google.gson.Gson;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.LoginResult2;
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
 * The push token a device receives (PushManager hands it on) is registered for the signed-in
 * user, and the device settings are posted with it; the settings the server took are kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountSettingsSyncTest {

    private final MockWebServer server = new MockWebServer();
    private final PathDispatcher paths = PathDispatcher.on(server);

    @Before
    public void start() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppEngine.init(RuntimeEnvironment.getApplication());
        server.start();
        String url = server.url("/").toString();
        // server.url("/") ends with a slash, which is cut so the stored base URL has none.
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        // The interceptor declines every error code and its other callbacks do nothing.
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
        // The provider returns "device-1", and the settings post is expected to send this same
        // value as push_device_id.
        FoundationConfig.getInstance().setTokenProvider(() -> "device-1");
        ApiManager.ensureInitialized();
        // Gson fills LoginResult2 from JSON whose field names match its fields, giving access
        // token "token-1" with expiresIn 30.
        AccountSession.getInstance().saveLogonResult(
                new Gson().fromJson("{\"accessToken\":\"token-1\",\"expiresIn\":30}", LoginResult2.class));
    }

    @After
    public void stop() throws Exception {
        // Clears the server URL so later tests do not keep the address of the shut-down server.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void theTokenIsRegisteredAndTheAcceptedSettingsKept() throws Exception {
        paths.answer("/push/token.json", "{\"success\":true}");
        paths.answer("/user/settings/mobile.json", "{\"success\":true}");

        // Called with the push token only; the device id in the settings comes from the provider
        // set in setup.
        AccountSettingsSync.uploadMobileSettings("mi-token-7");

        RecordedRequest tokenRequest = paths.take("/push/token.json");
        RecordedRequest settingsRequest = paths.take("/user/settings/mobile.json");
        // The push token handed to uploadMobileSettings must appear as the token form field.
        assertTrue(tokenRequest.getBody().readUtf8().contains("token=mi-token-7"));
        assertTrue(settingsRequest.getPath().startsWith("/user/settings/mobile.json"));
        assertTrue(settingsRequest.getBody().readUtf8().contains("push_device_id=device-1"));
        // An empty string means nothing has been stored yet. The loop waits up to 300 rounds of 10
        // ms, about three seconds, idling the main looper each round.
        for (int i = 0; i < 300 && SnowballPrefs.getUserMobileSetting(RuntimeEnvironment.getApplication(), "").isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        // The stored setting must start with "Android ", which shows a value was kept after the
        // server accepted it.
        assertTrue(SnowballPrefs.getUserMobileSetting(RuntimeEnvironment.getApplication(), "").startsWith("Android "));
    }
}
