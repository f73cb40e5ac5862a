/*
 * Unlike the rule-based tests, this class wires its own MockWebServer. start() sets up the app
 * engine and the API layer, and answers /search/hot_searches with one entry and every other
 * request with 404. It also points AppConfig at the server and builds the HTTP client with an
 * ErrorInterceptor that intercepts nothing. Each test calls start() before building the activity,
 * and stop() clears the server URL and shuts the server down afterwards.
 */
package com.sollenex.android.common.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;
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

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The search screen opens on its default page, which asks for the hot searches and lists them; after a search, its
 * clear button goes back to the default page, with the results hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class USearchActivityTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        // Clearing the URL keeps the next test from being pointed at a server that has been shut
        // down.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void theDefaultPageListsTheHotSearches() throws Exception {
        start();
        USearchActivity activity = Robolectric.buildActivity(USearchActivity.class).setup().get();
        GridView hots = activity.findViewById(R.id.gv_recommend);
        // Runs up to 500 rounds, each a 10 ms sleep and a looper idle, about 5 s in all, and stops
        // once the grid adapter holds a row. The count check after the loop fails if the answer
        // never came.
        for (int i = 0; i < 500 && hots.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        assertEquals(1, hots.getAdapter().getCount());
        // The row view is built straight from the adapter with hots as its parent. Its tv_hot text
        // is the key of the single entry.
        TextView name = hots.getAdapter().getView(0, null, hots).findViewById(R.id.tv_hot);
        assertEquals("贵州茅台", name.getText().toString());
    }

    @Test
    public void theClearButtonShowsTheDefaultPageWithoutTheResults() throws Exception {
        start();
        USearchActivity activity = Robolectric.buildActivity(USearchActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.search_input_text);
        input.setText("银行");
        // The pager must show after one second of looper time, even though the search requests
        // themselves get 404 here.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.findViewById(R.id.vp_view_pager).isShown());

        activity.findViewById(R.id.action_delete_text).performClick();
        // A second of looper time after the click lets the screen switch back before the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // the results' tab row and pager sit in the result layout, which the default page hides
        assertFalse(activity.findViewById(R.id.ti_tab_indicator).isShown());
        assertFalse(activity.findViewById(R.id.vp_view_pager).isShown());
        assertTrue(activity.findViewById(R.id.fl_default).isShown());
    }

    private void start() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppEngine.init(RuntimeEnvironment.getApplication());
        ApiManager.ensureInitialized();
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The path is matched by prefix, so any query string on the hot-search request
                // still matches.
                if (request.getPath().startsWith("/search/hot_searches")) {
                    return new MockResponse().setBody("{\"list\":[{\"key\":\"贵州茅台\",\"target\":\"/S/SH600519\","
                            + "\"current\":1700.5,\"percent\":1.2}]}");
                }
                // Every other request, the keyword search included, gets a 404.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        String url = server.url("/").toString();
        // The trailing slash of the server URL is cut off before it becomes the app's server
        // address. The app then requests /search/hot_searches under that address.
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        // The interceptor intercepts no error code, and its other callbacks do nothing.
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(),
                new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication()).setConfig(new ErrorInterceptor() {
                    @Override public boolean shouldIntercept(String errorCode) { return false; }
                    @Override public void onErrorIntercept(SNBFApiError apiError) { }
                    @Override public void onError(Throwable e) { }
                    @Override public void onGc() { }
                }).build());
    }
}
