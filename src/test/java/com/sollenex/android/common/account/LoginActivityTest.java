/*
 * Tests the login screen against a MockWebServer that setup installs as the app's server, with an
 * error interceptor that ignores everything, and with ApiManager initialised. Each test opens the
 * screen with an intent that picks the mode, fills the fields and clicks. It then checks the
 * recorded request, the result and session, a toast or the next started activity. Tests that wait
 * for a login to finish sleep and idle the main looper in a bounded loop, because the token reply
 * arrives asynchronously.
 */
package com.sollenex.android.common.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.rensara.framework.AppContext;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.android.PathDispatcher;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screen's phone mode sends the entered phone number and sms code, saves the answer and
 * finishes with RESULT_OK. In the account mode (the "my" tab's password row) a login hands the user's
 * token to the requests that follow, 忘记密码 opens the recovery and an empty password sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final MockWebServer server = new MockWebServer();
    private final PathDispatcher paths = PathDispatcher.on(server);

    @Before
    public void start() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server.start();
        String url = server.url("/").toString();
        // Same trimming as elsewhere: the trailing slash of server.url("/") is dropped so request
        // paths appended to the base are not doubled.
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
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
        ApiManager.ensureInitialized();
    }

    @After
    public void stop() throws Exception {
        // Clearing the shared singleton's URL keeps later tests from reaching this server after it
        // shuts down.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void phoneLoginSendsThePhoneAndCodeAndFinishesLoggedIn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("extra_mode", LoginActivity.MODE_PHONE).putExtra("extra_ignore_storage_mode", true);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.register_phone_number)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.register_code)).setText("2468");
        // The answer's "tok-1" is the token the session must hold at the end; expires_in and the
        // user object complete the reply.
        paths.answer("/provider/oauth/token", "{\"access_token\":\"tok-1\",\"expires_in\":30,"
                + "\"user\":{\"id\":7,\"screen_name\":\"Mao\"}}");

        activity.findViewById(R.id.button_next).performClick();

        RecordedRequest request = paths.take("/provider/oauth/token");
        assertEquals("/provider/oauth/token", request.getPath());
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("telephone=13800000000"));
        assertTrue(body, body.contains("code=2468"));
        // The test never types an area code, so "areacode=86" comes from the screen's own default.
        assertTrue(body, body.contains("areacode=86"));
        assertTrue(body, body.contains("grant_type=telephone_auto_login"));
        // At most 500 rounds of a 10 ms sleep plus a looper idle, about five seconds, before the
        // finish is asserted.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        assertTrue(activity.isFinishing());
        // RESULT_OK and the token in AccountSession together show the answer was saved before the
        // screen closed.
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
        assertEquals("tok-1", AccountSession.getInstance().getAccessToken());
    }

    /**
     * Opens the screen in account mode with the given account and password typed in, without
     * clicking anything.
     */
    private LoginActivity openAccountMode(String account, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("extra_mode", LoginActivity.MODE_ACCOUNT).putExtra("extra_ignore_storage_mode", true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.login_account)).setText(account);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        return activity;
    }

    @Test
    public void theRequestsAfterAPasswordLoginCarryTheUsersToken() throws Exception {
        // the start chain sets the guest's Cookie once
        ApiManager.getInstance().updateCookie();
        // "user-tok" is the value the Cookie of the later request must start with.
        paths.answer("/provider/oauth/token", "{\"access_token\":\"user-tok\",\"expires_in\":30,\"user\":{\"id\":7}}");
        LoginActivity activity = openAccountMode("13800000000", "secret");

        activity.findViewById(R.id.button_next).performClick();
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        // refreshUserInfo sends the /account/bind/show request taken below, after the login has
        // been handled.
        AccountSession.getInstance().refreshUserInfo();

        String cookie = paths.take("/account/bind/show").getHeader("Cookie");
        // The Cookie must start with the user's token, so the guest Cookie set before the login no
        // longer leads it.
        assertTrue(cookie, cookie.startsWith("xq_a_token=user-tok;"));
    }

    @Test
    public void forgetPasswordOpensTheRecovery() {
        // Empty fields are enough, since the link does not depend on what is typed.
        LoginActivity activity = openAccountMode("", "");

        activity.findViewById(R.id.tv_forget_password).performClick();

        assertEquals(GetbackPasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyPasswordShowsItsMessageAndSendsNothing() throws Exception {
        LoginActivity activity = openAccountMode("13800000000", "");

        activity.findViewById(R.id.button_next).performClick();

        assertEquals(activity.getString(R.string.empty_password), ShadowToast.getTextOfLatestToast());
        // take with a wait returns null when no token request arrives in that time, so null proves
        // nothing was sent.
        assertNull(paths.take("/provider/oauth/token", 200));
    }
}
