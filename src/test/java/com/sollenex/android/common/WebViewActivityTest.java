/*
 * Starts WebViewActivity for an article link that carries a status id, with a MockWebServer
 * answering the status endpoint. It checks that the id is requested and that the reply's retweet
 * count reaches the bottom menu. Here the answer is registered and the app's engine and API
 * manager are set up before the server starts and its URL is set. The @After clears the URL before
 * shutting the server down.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rensara.framework.AppContext;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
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
import org.robolectric.shadows.ShadowLooper;

/** A web page opened for a status fetches the status by its id and shows its retweet count in the bottom menu. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private final MockWebServer server = new MockWebServer();
    private final PathDispatcher paths = PathDispatcher.on(server);

    @After
    public void stop() throws Exception {
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void aStatusPageShowsTheStatusCounts() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppEngine.init(RuntimeEnvironment.getApplication());
        ApiManager.ensureInitialized();
        // The answer carries retweet_count 7, the value expected in the menu, and id 42, matching
        // the extra.
        paths.answer("/statuses/show", "{\"id\":42,\"reply_count\":0,\"retweet_count\":7,"
                + "\"user\":{\"id\":1,\"screen_name\":\"作者\"}}");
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

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("extra_url_path", "https://example.com/article")
                .putExtra("extra_status_id", 42L);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        RecordedRequest request = paths.take("/statuses/show");
        // The value of extra_status_id is sent in the query as id=42.
        assertTrue(request.getPath(), request.getPath().startsWith("/statuses/show") && request.getPath().contains("id=42"));
        TextView retweets = activity.findViewById(R.id.bottom_menu_retweet_count);
        // The count view is polled until it becomes visible, with a 10 ms sleep and a main-looper
        // drain on each pass, for up to 500 passes or about 5 s.
        for (int i = 0; i < 500 && retweets.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        // The count shows the plain number taken from retweet_count.
        assertEquals("7", retweets.getText().toString());
    }
}
