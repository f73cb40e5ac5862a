/*
 * Drives the about screen's update check against a local mock HTTP server. The test sets the
 * installed version to 12.16 and serves an upgrade config naming 12.17. It points the app's server
 * URL and network client at the mock server and clicks the check-update button. It then checks the
 * request path and the prompt intent with its parcelled VersionInfo. The server URL is kept by a
 * getInstance singleton, so stop clears it and shuts the server down after the test.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.rensara.framework.AppContext;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.update.VersionInfo;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.PathDispatcher;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * "Check update" on the about screen asks for the upgrade config and, for a newer version not yet
 * downloaded, opens the new-version prompt with it.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private final MockWebServer server = new MockWebServer();
    private final PathDispatcher paths = PathDispatcher.on(server);

    @After
    public void stop() throws Exception {
        // Without this reset, later tests in the same process would keep the address of this
        // closed server.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void checkUpdateOpensThePromptForANewerVersion() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppEngine.init(RuntimeEnvironment.getApplication());
        ApiManager.ensureInitialized();
        // Robolectric's package info for the app gets version 12.16, so 12.17 in the served config
        // is the newer one.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "12.16";
        // The answer is registered before the click; its content has hasDownloaded false, the case
        // in which the prompt is expected.
        paths.answer("/mpaas/config/content.json?keys=android_upgrade_config",
                "{\"android_upgrade_config\":{\"has_update\":true,\"updated\":5,"
                + "\"content\":{\"apkVersion\":\"12.17\",\"downloadUrl\":\"https://example.com/app.apk\","
                + "\"changeLog\":\"新功能\",\"isGray\":true,\"hasDownloaded\":false}}}");
        server.start();
        String url = server.url("/").toString();
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        // The interceptor intercepts no error code and ignores every error, so a failed call shows
        // up only as a missing prompt.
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

        // setup() runs create, start and resume, so the check-update button is laid out and
        // clickable.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        activity.findViewById(R.id.check_update).performClick();

        RecordedRequest request = paths.take("/mpaas/config/content.json?keys=android_upgrade_config");
        assertTrue(request.getPath(), request.getPath().startsWith("/mpaas/config/content"));
        assertTrue(request.getPath(), request.getPath().contains("keys=android_upgrade_config"));
        Intent prompt = null;
        // The answer is handled asynchronously and its result reaches the main looper, which
        // Robolectric runs only when idled. The loop sleeps 10 ms and idles up to 500 times, about
        // five seconds, and stops at the first started activity.
        for (int i = 0; i < 500 && prompt == null; i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
            prompt = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(prompt);
        assertEquals(UpdateDialogActivity.class.getName(), prompt.getComponent().getClassName());
        // The version travels as a Parcelable under extra_version; its fields come from the served
        // content object.
        VersionInfo version = prompt.getParcelableExtra("extra_version");
        assertEquals("12.17", version.getApkVersion());
        assertEquals("新功能", version.getChangeLog());
    }
}
