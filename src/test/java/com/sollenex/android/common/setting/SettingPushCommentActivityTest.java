/*
 * Drives the comment notice setting against a MockWebServer. Each test points the app at the
 * server, configures FoundationConfig, and seeds the stored option before building the activity,
 * because the checked row is read at setup. A tap sends the update, and the test then polls the
 * main looper until the screen has reacted. The first test covers an accepted change, the second a
 * rejected one.
 */
package com.sollenex.android.common.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.rensara.framework.AppContext;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.legacy.SnowballPrefs;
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
 * The comment notice setting checks the stored option's row; choosing another sends it and, once the
 * server accepts it, stores it and closes with the chosen label.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingPushCommentActivityTest {

    /**
     * Every test gets a fresh server, because JUnit creates a new test object for each test
     * method.
     */
    private final MockWebServer server = new MockWebServer();
    private final PathDispatcher paths = PathDispatcher.on(server);

    @After
    public void stop() throws Exception {
        // Clears the singleton server URL so later tests do not send requests to a server that has
        // been shut down.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void choosingAnOptionSendsAndStoresIt() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppEngine.init(RuntimeEnvironment.getApplication());
        ApiManager.ensureInitialized();
        // Only this test answers the update path, and its success body is what lets the choice be
        // stored.
        paths.answer("/user/settings/update.json", "{\"success\":true}");
        server.start();
        String url = server.url("/").toString();
        // The trailing slash of server.url("/") is removed, so paths such as
        // /user/settings/update.json are appended to a bare base.
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(),
                new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication()).setConfig(new ErrorInterceptor() {
                    @Override public boolean shouldIntercept(String errorCode) { return false; }
                    @Override public void onErrorIntercept(SNBFApiError apiError) { }
                    @Override public void onError(Throwable e) { }
                    @Override public void onGc() { }
                }).build());
        String key = RuntimeEnvironment.getApplication().getString(R.string.key_push_comment_index);
        // stored 2 is the reply-all row
        SnowballPrefs.getEditor().putInt(key, 2);

        SettingPushCommentActivity activity = Robolectric.buildActivity(SettingPushCommentActivity.class).setup().get();
        // With 2 stored, only the reply-all check is visible, and the check for all is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_all_repaly_check).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_all_check).getVisibility());
        // The label at index 2 of contentList is the one expected back in the result extra after
        // the paid row is chosen.
        assertEquals("付费用户", activity.contentList[2].getText().toString());

        activity.findViewById(R.id.ll_paid).performClick();
        RecordedRequest request = paths.take("/user/settings/update.json");
        assertEquals("/user/settings/update.json", request.getPath());
        // The paid row sends comment=3, and the same 3 is expected in the preferences once the
        // server accepts it.
        assertTrue(request.getBody().readUtf8().contains("comment=3"));
        // Polls for at most 500 rounds of 10 ms, about 5 seconds, idling the main looper so the
        // reply's callback can run and finish the activity.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(3, SnowballPrefs.getEditor().getInt(key, 0));
        // The result is RESULT_OK, and extra_name carries the chosen row's label.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals("付费用户", Shadows.shadowOf(activity).getResultIntent().getStringExtra("extra_name"));
    }

    @Test
    public void aRejectedChoiceMovesTheCheckBackAndIsNotReported() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppEngine.init(RuntimeEnvironment.getApplication());
        ApiManager.ensureInitialized();
        // No answer is registered here, unlike in the accepted case.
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
        String key = RuntimeEnvironment.getApplication().getString(R.string.key_push_comment_index);
        SnowballPrefs.getEditor().putInt(key, 2);
        SettingPushCommentActivity activity = Robolectric.buildActivity(SettingPushCommentActivity.class).setup().get();

        // the update path is not answered, so the server refuses the change
        activity.findViewById(R.id.ll_paid).performClick();
        // The recorded request is taken but not examined, because this test only checks how the
        // screen reacts.
        paths.take("/user/settings/update.json");
        // Waits up to about 5 seconds for the paid check to be hidden again after the refusal.
        for (int i = 0; i < 500 && activity.findViewById(R.id.iv_paid_check).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        assertEquals(View.GONE, activity.findViewById(R.id.iv_paid_check).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_all_repaly_check).getVisibility());
        // setResult is never reached, so the activity keeps Android's default result code,
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
    }
}
