/*
 * Tests the old-phone check of AccountVerificationActivity against a MockWebServer: the code
 * request, the send button turning disabled, the verify request and its form fields, and the
 * hand-off to VerifyPhoneNumActivity. Setup initialises AppContext, starts the server, points
 * AppConfig at it, builds the client configuration, initialises ApiManager and installs a token
 * provider. Teardown removes the URL and the token provider before shutting the server down. Each
 * answer is registered just before the tap that sends its request, and waitFor pumps the main
 * looper so callbacks from network threads are delivered.
 */
package com.sollenex.android.common.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Changing the bound phone: a code is sent to the old phone, the code is checked for
 * "update_tel", and a passed check goes on to the new phone's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountVerificationActivityTest {

    private final MockWebServer server = new MockWebServer();
    private final PathDispatcher paths = PathDispatcher.on(server);

    @Before
    public void start() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server.start();
        String url = server.url("/").toString();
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
        // The provider always yields tok-1, which must appear as access_token in the verify body.
        FoundationConfig.getInstance().setTokenProvider(() -> "tok-1");
    }

    @After
    public void stop() throws Exception {
        AppConfig.getInstance().setServerUrl(null);
        // Removing the provider keeps tok-1 out of later tests that use the same FoundationConfig
        // instance.
        FoundationConfig.getInstance().setTokenProvider(null);
        server.shutdown();
    }

    /**
     * Polls done up to 500 times, sleeping 10 ms and draining the main looper each time, so about
     * 5 s at most. It returns quietly on timeout, which is why callers assert afterwards.
     */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
    }

    @Test
    public void theOldPhoneIsCheckedBeforeTheNewPhoneScreenOpens() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountVerificationActivity.class)
                .putExtra("extra_init_mode", AccountVerificationActivity.VERIFY_BY_ORIGIN_PHONE)
                .putExtra("extra_account", "13800000000");
        AccountVerificationActivity activity =
                Robolectric.buildActivity(AccountVerificationActivity.class, intent).setup().get();
        // In the origin-phone mode the account field, which holds the number from extra_account,
        // is disabled.
        assertFalse(activity.findViewById(R.id.et_account).isEnabled());

        paths.answer("/account/sms/send_verification_code.json", "{\"success\":true}");
        activity.findViewById(R.id.tv_get_verify_code).performClick();
        RecordedRequest send = paths.take("/account/sms/send_verification_code.json");
        assertEquals("/account/sms/send_verification_code.json", send.getPath());
        // The button's change follows the send reply, so it is awaited on the main looper before
        // the assertion.
        waitFor(() -> !activity.findViewById(R.id.tv_get_verify_code).isEnabled());
        assertFalse(activity.findViewById(R.id.tv_get_verify_code).isEnabled());

        ((EditText) activity.findViewById(R.id.et_verify_code)).setText("1234");
        // Typing a code enables the complete button locally, with no request involved.
        assertTrue(activity.findViewById(R.id.complete_verify).isEnabled());
        paths.answer("/account/sms/verify_code.json", "{\"success\":true}");
        activity.findViewById(R.id.complete_verify).performClick();

        RecordedRequest check = paths.take("/account/sms/verify_code.json");
        assertEquals("/account/sms/verify_code.json", check.getPath());
        // The verify request sends its fields in the body rather than in the query, so the body is
        // read as UTF-8 text.
        String body = check.getBody().readUtf8();
        assertTrue(body, body.contains("code=1234"));
        // action=update_tel marks this check as the one for changing the bound phone.
        assertTrue(body, body.contains("action=update_tel"));
        assertTrue(body, body.contains("access_token=tok-1"));
        // Waiting for the finish also lets the start of the next screen be recorded before it is
        // read.
        waitFor(activity::isFinishing);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(VerifyPhoneNumActivity.class.getName(), next.getComponent().getClassName());
        // The old number is passed on as extra_original_phone to the new phone's screen.
        assertEquals("13800000000", next.getStringExtra("extra_original_phone"));
    }
}
