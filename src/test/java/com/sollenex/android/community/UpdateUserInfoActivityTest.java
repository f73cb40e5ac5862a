package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.rensara.framework.AppContext;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.community.model.User;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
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
 * The profile editor: a screen name coming back from the text editor is sent with the other
 * fields and shown once the server takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateUserInfoActivityTest {

    private final MockWebServer server = new MockWebServer();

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
    }

    @After
    public void stop() throws Exception {
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void anEditedScreenNameIsSentAndShown() throws Exception {
        User user = new User();
        user.setScreenName("Old");
        user.setCity("Hangzhou");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateUserInfoActivity.class)
                .putExtra("user_key", user);
        UpdateUserInfoActivity activity = Robolectric.buildActivity(UpdateUserInfoActivity.class, intent).setup().get();
        server.enqueue(new MockResponse().setBody("{\"success\":true}"));

        activity.findViewById(R.id.screen_name).performClick();
        ShadowLooper.shadowMainLooper().idle();
        Intent editor = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(EditUserInfoActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Old", editor.getStringExtra("EXTRA_INPUT_TEXT"));
        Shadows.shadowOf(activity).receiveResult(editor, Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_INPUT_TEXT", "New"));

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/user/setting/profile.json", request.getPath());
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("screenName=New"));
        assertTrue(body, body.contains("city=Hangzhou"));
        TextView name = activity.findViewById(R.id.screen_name_text);
        for (int i = 0; i < 500 && !"New".contentEquals(name.getText()); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        assertEquals("New", name.getText().toString());
    }
}
