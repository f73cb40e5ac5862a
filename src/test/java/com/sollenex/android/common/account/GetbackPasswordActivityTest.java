/*
 * Drives the password-recovery screen against a local MockWebServer. Setup points the app's server
 * URL and foundation client at that server. The test registers answers for the token and reset
 * paths, clicks the button, and takes each recorded request in turn. The reset request is polled
 * in a loop that idles the main looper between short takes, so the token reply can be handled and
 * the follow-up request sent.
 */
package com.sollenex.android.common.account;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.rensara.framework.AppContext;
import com.sollenex.android.R;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.PathDispatcher;

import java.net.URLDecoder;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Getting a password back by e-mail: a client token first, then the reset request with it. */
@RunWith(RobolectricTestRunner.class)
public class GetbackPasswordActivityTest {

    private final MockWebServer server = new MockWebServer();
    private final PathDispatcher paths = PathDispatcher.on(server);

    @Before
    public void start() throws Exception {
        // AppContext is initialised before the foundation client is built from the same
        // application.
        AppContext.init(RuntimeEnvironment.getApplication());
        server.start();
        String url = server.url("/").toString();
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(),
                new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication()).setConfig(new ErrorInterceptor() {
                    @Override public boolean shouldIntercept(String errorCode) { return false; }
                    @Override public void onErrorIntercept(SNBFApiError apiError) { }
                    @Override public void onError(Throwable e) { }
                    @Override public void onGc() { }
                }).build());
    }

    @After
    public void stop() throws Exception {
        // AppConfig is a process-wide singleton, so its URL is cleared before the server stops.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void sendsTheResetWithTheClientToken() throws Exception {
        // Both answers are registered before the activity exists, so they are in place when the
        // click sends its calls.
        paths.answer("/provider/oauth/token", "{\"access_token\":\"t1\",\"accessToken\":\"t1\"}");
        paths.answer("/account/find_passwd", "{\"success\":true}");
        GetbackPasswordActivity activity = Robolectric.buildActivity(GetbackPasswordActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.email_input)).setText("a@b.example");
        activity.findViewById(R.id.getback_password_btn).performClick();

        RecordedRequest token = paths.take("/provider/oauth/token");
        assertTrue(token.getPath().startsWith("/provider/oauth/token"));
        RecordedRequest reset = null;
        // Up to 200 rounds of idle-then-take; a take with the short wait returns null while the
        // reset call has not arrived.
        for (int i = 0; i < 200 && reset == null; i++) {
            ShadowLooper.shadowMainLooper().idle();
            reset = paths.take("/account/find_passwd", 10);
        }
        assertTrue(reset.getPath().startsWith("/account/find_passwd"));
        String body = URLDecoder.decode(reset.getBody().readUtf8(), "UTF-8");
        // "t1" is the access_token from the token answer above, which shows the reset reuses it.
        assertTrue(body, body.contains("email=a@b.example") && body.contains("access_token=t1"));
    }
}
