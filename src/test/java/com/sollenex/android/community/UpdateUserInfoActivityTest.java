/*
 * Runs its own MockWebServer behind a PathDispatcher: before each test the server starts,
 * AppConfig points at it and a client is built and installed; after each test the URL is cleared
 * and the server shut down. The test parses a User with the shared Gson, opens the editor with it
 * and checks the shown fields. It then calls editUserDescription directly, feeds back an editor
 * result, and checks both the profile request body and the description shown once that request is
 * answered.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.community.model.User;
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
import org.robolectric.shadows.ShadowLooper;

/**
 * The profile editor shows the user's details (the server's gender "m" as 男), and a description written in the
 * editor is saved with the rest of the profile (the gender as the server names it) and shown once the server agrees.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateUserInfoActivityTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own server and dispatcher.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Answers are registered and requests taken by path through this dispatcher.
     */
    private final PathDispatcher paths = PathDispatcher.on(server);

    @Before
    public void start() throws Exception {
        server.start();
        String url = server.url("/").toString();
        // server.url("/") ends in a slash; cutting it off keeps the slash from doubling when paths
        // that begin with "/" are appended.
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        // The error interceptor declines every error code and does nothing in its callbacks, so
        // errors are not handled anywhere in this test.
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
        // The client is installed in FoundationConfig before ApiManager.ensureInitialized runs,
        // the order this setup keeps.
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), client);
        ApiManager.ensureInitialized();
    }

    @After
    public void stop() throws Exception {
        // Clearing the URL stops later tests from reaching a server that is about to shut down.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void showsTheUserAndSavesAnEditedDescription() throws Exception {
        // the user as the shared Gson reads the server's answer (the server's gender "m")
        User user = GsonHolder.getGson().fromJson("{\"id\":42,\"screen_name\":\"alice\",\"province\":\"浙江\","
                + "\"city\":\"杭州\",\"gender\":\"m\",\"description\":\"old\"}", User.class);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), UpdateUserInfoActivity.class);
        start.putExtra("user_key", user);
        UpdateUserInfoActivity activity = Robolectric.buildActivity(UpdateUserInfoActivity.class, start).setup().get();

        assertEquals("alice", text(activity, R.id.screen_name_text));
        // Province and city are shown joined by one space.
        assertEquals("浙江 杭州", text(activity, R.id.province_city_text));
        // The expected gender text comes from the male string resource, not from the raw "m".
        assertEquals(activity.getString(R.string.male), text(activity, R.id.user_gender_text));

        // The save answer is registered before the description flow can send its request.
        paths.answer("/user/setting/profile", "{\"success\":true}");
        activity.editUserDescription();
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The text editor is told which field it edits through EXTRA_TYPE.
        assertEquals("type_description", editor.getStringExtra("EXTRA_TYPE"));
        Intent result = new Intent().putExtra("EXTRA_INPUT_TEXT", "new words");
        // Delivering RESULT_OK with the typed text is what triggers the profile save.
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, result);

        RecordedRequest request = paths.take("/user/setting/profile");
        assertTrue(request.getPath().startsWith("/user/setting/profile"));
        String body = request.getBody().readUtf8();
        // A form-encoded body: "description=new" matches however the space in "new words" is
        // encoded, and the gender goes out as the server's "m", not as the shown text.
        assertTrue(body, body.contains("screenName=alice") && body.contains("gender=m") && body.contains("description=new"));
        // Polls up to 100 times, 10 ms apart (about a second), idling the main looper each time so
        // the response callback posted to it can update the view.
        for (int i = 0; i < 100 && !"new words".equals(text(activity, R.id.user_description_text)); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        assertEquals("new words", text(activity, R.id.user_description_text));
    }

    /**
     * Reads a TextView's current text by id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
